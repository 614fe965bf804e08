/*
 * Event pairing a group operation type (create, update, join, apply, quit) with the affected
 * group's info.
 */
package com.obrinor.app.event;

import com.obrinor.app.model.feed.GroupInfo;

public class GroupEvent extends BaseEvent {
    public static enum GroupOperateType {
        CREATE, UPDATE, JOIN, APPLY, QUIT
    }

    public GroupOperateType operateType;
    public GroupInfo groupInfo;

    public GroupEvent(GroupOperateType operateType, GroupInfo groupInfo) {
        this.operateType = operateType;
        this.groupInfo = groupInfo;
    }
}
