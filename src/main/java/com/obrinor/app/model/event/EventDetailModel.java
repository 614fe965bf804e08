/*
 * Public-field record for one event, holding scalar details plus lists of members, clause entries
 * and ActivityMtcModel records. Its single method looks up a fee among those records by id.
 */
package com.obrinor.app.model.event;

import com.obrinor.app.business.event.model.EventBaseInfo;
import com.obrinor.app.model.IdBean;
import com.obrinor.app.model.User;

import java.util.ArrayList;

public class EventDetailModel extends IdBean {
    public int zoneId;
    public String zoneName;

    public String title;
    public String startTime;
    public String endTime;
    public String deadLine;
    public int maxNum;
    public String address;
    public int status; //活动状态 -1 全部 0 未开始  1正在报名 2正在进行 3,已结束
    public String detail;
    public String contact;
    public int auditStatus;//0审核中, 1审核通过, 2审核失败
    public float fee;

    public long longitude;
    public long latitude;

    public String creator;

    public int memberNum;
    public int checkStatus;
    public int memberStatus; // （0审核中，1成员，2已拒绝, 3 活动进行中, 4 活动已结束
    public int onlineCharge;
    public String shareUrl;
    public String webUrl;

    public int gid;
    public int applayStatus;
    public User user;

    public ArrayList<Member> members;
    public ArrayList<EventBaseInfo> clause;
    public ArrayList<ActivityMtcModel> activityMtcs;

    /**
     * Scans activityMtcs in order, comparing each record's inherited getId() with gid, and returns
     * the fee of the first match. It returns 0.0F when the list is null, empty or has no match, so
     * a zero result cannot tell a free record from a missing one. Example: with records of ids 3
     * and 7, gid 7 returns the second record's fee.
     */
    public float getFeeByGid(long gid) {
        float fee = 0.0F;
        if (activityMtcs == null || activityMtcs.size() == 0) {
            return fee;
        }

        ActivityMtcModel tempActityMtc = null;
        for (int i = 0; i < activityMtcs.size(); i++) {
            tempActityMtc = activityMtcs.get(i);
            if (tempActityMtc.getId() == gid) {
                return tempActityMtc.fee;
            }
        }
        return fee;
    }

    public int payStatus;//支付状态
}
