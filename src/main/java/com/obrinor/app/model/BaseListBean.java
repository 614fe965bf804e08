/*
 * Abstract serializable page of list data with cursors for paging; subclasses report their size
 * and merge another page in, either appended or inserted at an index.
 */
package com.obrinor.app.model;

import java.io.Serializable;

/**
 * Desc: base list data model
 */

public abstract class BaseListBean implements Serializable {
    protected long previousCursor;
    protected String cursor;

    public long getPreviousCursor() {
        return previousCursor;
    }

    public void setPreviousCursor(long previous_cursor) {
        this.previousCursor = previous_cursor;
    }

    public String getCursor() {
        return cursor;
    }

    /**
     * Although the setter is named for the next cursor, it stores into cursor, which getCursor
     * reads back.
     */
    public void setNextCursor(String next_cursor) {
        this.cursor = next_cursor;
    }

    public abstract int getListCount();

    public abstract void addAll(BaseListBean next);

    public abstract void addAll(int index, BaseListBean list);
}
