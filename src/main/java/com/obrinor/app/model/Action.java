/*
 * Holds one event's data for lists; only getters are exposed, and the id comes from IdBean.
 */
package com.obrinor.app.model;

/**
 * An event (活动) as shown in event lists.
 */
public class Action extends IdBean {
    private String title;
    private String imgUrl;
    private String startTime;//yyyy-MM-dd HH:mm:ss
    private String endTime;
    /**
     * A check like memberNum >= maxNum would mark every unlimited event as full, so 0 needs its
     * own case.
     */
    private int maxNum;//0:不限人数
    private int memberNum;
    private int dateType;//1:其他, 2:本周, 3:本月

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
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

    public int getMemberNum() {
        return memberNum;
    }

    public int getDateType() {
        return dateType;
    }
}
