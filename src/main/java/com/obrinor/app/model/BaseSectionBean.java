/*
 * Id-bearing entity with a list view type, defaulting to 1.
 */
package com.obrinor.app.model;

/**
 * Desc: 带viewType的entity
 */

public class BaseSectionBean extends IdBean {
    public int viewType = 1;
}
