/*
 * Event reporting a clicked list position and the item data at that position.
 */
package com.obrinor.app.event;

public class ItemClickEvent extends BaseEvent {
    public static boolean ONLY_SELECT_ITEM;

    public ItemClickEvent(int position, Object data) {
        this.position = position;
        this.data = data;
    }

    public int position;
    public Object data;
}
