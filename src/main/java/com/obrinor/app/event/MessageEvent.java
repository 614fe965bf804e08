/*
 * Event for message updates, either for a whole list screen or for one message in a room; it does
 * not extend BaseEvent, so it carries no sender tag.
 */
package com.obrinor.app.event;

import com.obrinor.app.model.SimpleMessage;

public class MessageEvent {
    public int messageListType;  // 所在界面

    public long roomId;
    public SimpleMessage message;
    public boolean delete; // 消息是否被删除
    public int sourceType; // 消息来源
    public String msgAction;

    /**
     * List-level form: sourceType defaults to 1, roomId is set to -1 and message stays null.
     */
    public MessageEvent(int messageListType) {
        this(1, messageListType);
    }

    public MessageEvent(int sourceType, int messageListType) {
        this.messageListType = messageListType;
        this.roomId = -1;
        this.sourceType = sourceType;
    }

    public MessageEvent(long roomId, SimpleMessage message) {
        this(1, roomId, message);
    }

    public MessageEvent(int sourceType, long roomId, SimpleMessage message) {
        this(sourceType, roomId, message, false);
    }

    /**
     * Every per-message constructor ends here, and each one fixes messageListType to 2.
     */
    public MessageEvent(int sourceType, long roomId, SimpleMessage message, boolean isDelete) {
        this.sourceType = sourceType;
        this.roomId = roomId;
        this.message = message;
        this.delete = isDelete;
        this.messageListType = 2;
    }
}
