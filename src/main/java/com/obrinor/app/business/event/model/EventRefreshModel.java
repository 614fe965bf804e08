/*
 * Carries a long id and a boolean refresh flag, set at construction.
 */
package com.obrinor.app.business.event.model;

public class EventRefreshModel {

    public long id;
    public boolean refresh;

    public EventRefreshModel(long id, boolean refresh) {
        this.id = id;
        this.refresh = refresh;
    }
}
