/*
 * Pairs a visibility flag with an id, both set by the constructor.
 */
package com.obrinor.app.model.event;

public class ShowTextEvent {

    public boolean isShow;
    public long id;

    public ShowTextEvent(boolean isShow, long id){
        this.isShow = isShow;
        this.id = id;
    }
}
