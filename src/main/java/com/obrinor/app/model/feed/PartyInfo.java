/*
 * Read-only details of a feed's event: title, address, start and end times kept as strings, and
 * the attendee cap maxNum, where 0 means no limit.
 */
package com.obrinor.app.model.feed;

import com.obrinor.app.model.IdBean;

/**
 * The event (活动) a feed is about.
 */
public class PartyInfo extends IdBean {
    private String title;
    private String address;
    private String startTime;//yyyy-MM-dd HH:mm:ss
    private String endTime;
    private int maxNum;//0:不限人数

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getMaxNum() {
        return maxNum;
    }
}
