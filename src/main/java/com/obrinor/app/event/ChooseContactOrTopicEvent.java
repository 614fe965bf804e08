/*
 * Event carrying a selection of contacts or topics, with a type code, an untyped list of chosen
 * items and a removal flag.
 */
package com.obrinor.app.event;

import java.util.List;

/**
 * Desc: 选择@联系人或#话题
 */

public class ChooseContactOrTopicEvent extends BaseEvent {
    /**
     * Sets the inherited sender tag as well; isRemove starts false until setRemove is called.
     */
    public ChooseContactOrTopicEvent(int type, List data, String tag) {
        this.type = type;
        this.data = data;
        this.fromTag = tag;
    }

    private int type;
    private List data;
    private boolean isRemove;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public void setRemove(boolean remove) {
        isRemove = remove;
    }
}
