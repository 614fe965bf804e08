package com.obrinor.app.model.search;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A search keyword: a local history entry (time set) or a hot keyword from the server (time null).
 */
public class SearchKeyword implements Serializable {
    private String name;
    private Long time;

    public SearchKeyword(String name, long time) {
        this.name = name;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public Long getTime() {
        return time;
    }

    /**
     * Equal by name only, so a keyword searched again replaces its older history entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return TextUtils.equals(name, ((SearchKeyword) o).name);
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
