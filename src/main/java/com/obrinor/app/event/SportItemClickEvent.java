/*
 * Event for a click on a sport item at a list position, with a type code telling which list the
 * click came from.
 */
package com.obrinor.app.event;

import com.obrinor.app.model.SportsItemBean;

public class SportItemClickEvent extends BaseEvent {

    private int position;
    private SportsItemBean itemBean;

    /**
     * Values for the type field: the user's own sports list or the full list.
     */
    public static final int TYPE_MINE = 18;
    public static final int TYPE_ALL = 19;

    public int type;

    public SportItemClickEvent(int type, int position, SportsItemBean bean) {
        this.position = position;
        this.itemBean = bean;

        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public SportsItemBean getItemBean() {
        return itemBean;
    }

    public void setItemBean(SportsItemBean itemBean) {
        this.itemBean = itemBean;
    }
}
