/*
 * Event for adding, deleting or updating selected photos; one constructor sets a single item and
 * the other sets a list, leaving the other field null.
 */
package com.obrinor.app.event;

import com.obrinor.app.model.ImageItem;

import java.util.ArrayList;

public class PhotoSelectEvent extends BaseEvent {
    public enum PhotoOperateType {
        ADD, DELETE, UPDATE, UPDATE_ALL
    }

    public PhotoSelectEvent(PhotoOperateType type, ImageItem item) {
        this.operateType = type;
        this.imageItem = item;
    }

    public PhotoSelectEvent(PhotoOperateType type, ArrayList<ImageItem> items) {
        this.operateType = type;
        this.imageItems = items;
    }

    public PhotoOperateType operateType;
    public ImageItem imageItem;

    public ArrayList<ImageItem> imageItems;

}
