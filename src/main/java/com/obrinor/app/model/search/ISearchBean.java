package com.obrinor.app.model.search;

import com.obrinor.app.model.IdBean;

/**
 * Base of the beans a search can return (users, pages, feeds, @contacts). classify tells them
 * apart on the wire: 1 user, 2 public page.
 */
public abstract class ISearchBean extends IdBean {
    private Integer classify;

    public Integer getClassify() {
        return classify;
    }
}
