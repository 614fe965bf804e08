/*
 * Event for message count changes, carrying a refresh, add or delete kind plus either a message
 * type code or a count object.
 */
package com.obrinor.app.event;

import com.obrinor.app.model.MessageNum;

public class MessageNumEvent {
    public static enum NumType {
        REFRESH, ADD, DELETE
    }
    public NumType numType = NumType.REFRESH;
    public int msgType;
    public MessageNum messageNum;
    public boolean isPublicPage; // 是否为公共消息类型的界面

    /**
     * Leaves messageNum null and isPublicPage false; only msgType is set.
     */
    public MessageNumEvent(NumType type, int msgType) {
        this.numType = type;
        this.msgType = msgType;
    }

    public MessageNumEvent(NumType type, MessageNum messageNum, boolean isPublicPage) {
        this.numType = type;
        this.messageNum = messageNum;
        this.isPublicPage = isPublicPage;
    }

    /**
     * isPublicPage defaults to false.
     */
    public MessageNumEvent(NumType type, MessageNum messageNum) {
        this(type, messageNum, false);
    }
}
