/*
 * Public-field record, keyed by its inherited id, that EventDetailModel.getFeeByGid searches for a
 * fee.
 */
package com.obrinor.app.model.event;

import com.obrinor.app.model.IdBean;

public class ActivityMtcModel extends IdBean {
    public long activityId;
    public String groupName;
    public float fee;
    public int maxNum;
    public int curNum;
}
