/*
 * Event for a feed being created, updated, deleted, collected or uncollected; depending on the
 * constructor, either the full item or only its id is set.
 */
package com.obrinor.app.event;

import com.obrinor.app.model.feed.FeedItem;

/**
 * Desc: 动态Feed创建、变更事件
 */

public class FeedEvent extends BaseEvent {
    public FeedOperateType type;
    public FeedItem item;
    public long feedId;

    public FeedEvent(FeedItem item, FeedOperateType type) {
        this.item = item;
        this.type = type;
    }

    /**
     * Leaves item null, so receivers must read feedId instead.
     */
    public FeedEvent(long feedId, FeedOperateType type) {
        this.feedId = feedId;
        this.type = type;
    }

    public enum FeedOperateType {
        CREATE, UPDATE, DELETE, COLLECTED, UN_COLLECTED
    }
}
