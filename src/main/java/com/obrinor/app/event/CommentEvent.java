/*
 * Event reporting the outcome of a comment action on a feed, with the feed and parent ids, a
 * delete flag and a source code.
 */
package com.obrinor.app.event;

public class CommentEvent extends BaseEvent {
    private boolean success;
    private long feedId;
    private long parentId;
    public boolean isDelete;
    public int source;

    /**
     * The shorter constructors chain to the five-argument one with isDelete false and, when no
     * source is given, source -1.
     */
    public CommentEvent(boolean success, long feedId, long parentId) {
        this(success, feedId, parentId, false, -1);
    }

    public CommentEvent(boolean success, long feedId, long parentId, int source) {
        this(success, feedId, parentId, false, source);
    }

    /**
     * All constructors end here, so this is the only place that assigns the fields.
     */
    public CommentEvent(boolean success, long feedId, long parentId, boolean isDelete, int source) {
        this.success = success;
        this.feedId = feedId;
        this.parentId = parentId;
        this.isDelete = isDelete;
        this.source = source;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

}
