/*
 * Base for event objects, carrying a tag that names the sender.
 */
package com.obrinor.app.event;

public class BaseEvent {
    /** 事件发出方 */
    public String fromTag;
}
