// Stand-in for the LeCloud player SDK: the id of a live event.
package com.lecloud.sdk.api.md.entity.action;

public class ActionInfo {
    private String activityId;

    public String getActivityId() {
        return activityId;
    }
}
