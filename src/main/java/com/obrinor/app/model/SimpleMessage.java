package com.obrinor.app.model;

import android.text.TextUtils;

/**
 * A message: a private letter (type 7/8) or a notification (praise, comment, request...). The
 * other side is a user or, for page chats, a public page.
 */
public class SimpleMessage extends IdBean implements Cloneable {
    private int type;
    private User user;
    private PublicPage page;
    private String content;
    private long ctime;//毫秒
    private String imgUrl;
    private long objectId;
    private String objectTitle;
    private int feedType;//2:视频
    private String applyReason;
    private Integer accept;//null:未处理, 1:接受
    private String url;
    private boolean unread;
    /**
     * 本地发送状态: 0已发送, 17发送中, 18发送失败
     */
    private int sendState;

    public SimpleMessage() {
    }

    public SimpleMessage(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public PublicPage getPage() {
        return page;
    }

    public void setPage(PublicPage page) {
        this.page = page;
    }

    /**
     * A message whose other side is a public page.
     */
    public boolean isPageChat() {
        return page != null;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public long getObjectId() {
        return objectId;
    }

    public String getObjectTitle() {
        return objectTitle;
    }

    public int getFeedType() {
        return feedType;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public Integer getAccept() {
        return accept;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    /**
     * Two messages with server ids are equal by id. Otherwise (a message being sent has none yet)
     * they are equal by send time and content, so a sent clone finds the row it came from.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SimpleMessage that = (SimpleMessage) o;
        if (getId() > 0 && that.getId() > 0) return getId() == that.getId();
        return ctime == that.ctime && TextUtils.equals(content, that.content);
    }

    @Override
    public int hashCode() {
        return (int) (ctime ^ (ctime >>> 32));
    }

    @Override
    public SimpleMessage clone() {
        SimpleMessage message = null;
        try {
            message = (SimpleMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return message;
    }
}
