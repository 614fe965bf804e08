/*
 * Event reporting a praise state change for the object identified by type and id.
 */
package com.obrinor.app.event;

/**
 * Desc: Praise change event
 */

public class PraisedEvent extends BaseEvent {
    public boolean praised;
    public int type;
    public long id;

    public PraisedEvent(boolean praised, int type, long id) {
        this.praised = praised;
        this.type = type;
        this.id = id;
    }
}
