/*
 * Holds one comment's data; praiseNum and praised are the only fields with setters.
 */
package com.obrinor.app.model;

/**
 * A comment on a feed (feedId) or on an event (activityId), possibly a reply to parentComment.
 */
public class Comment extends IdBean {
    private long feedId;
    /**
     * Both ids are primitive longs, so an id that is never filled reads 0.
     */
    private long activityId;
    private String content;
    private String showTime;
    private int praiseNum;
    private boolean praised;
    /**
     * 以公共主页身份发的评论, user则是该主页
     */
    private boolean pageComment;
    private User user;
    /**
     * Same type as this class, so a reply chain is walked by calling getParentComment repeatedly.
     */
    private Comment parentComment;

    public long getFeedId() {
        return feedId;
    }

    public long getActivityId() {
        return activityId;
    }

    public String getContent() {
        return content;
    }

    public String getShowTime() {
        return showTime;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    /**
     * Independent of setPraised; a caller toggling a like must change both, or the count and the
     * flag disagree.
     */
    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public boolean isPageComment() {
        return pageComment;
    }

    public User getUser() {
        return user;
    }

    public Comment getParentComment() {
        return parentComment;
    }
}
