/*
 * Mentionable item with an id and an info type code.
 */
package com.obrinor.app.model;

public class AtInfo extends IdBean {
    public int infoType;
}
