package com.obrinor.app.model;

import java.io.Serializable;

/**
 * Where a feed was posted: a group (name) or an event (title).
 */
public class SourceInfo implements Serializable {
    private long id;
    public String name;
    public String title;

    public long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
