/*
 * Named image-resource item with a selection flag, whose identity is its id alone.
 */
package com.obrinor.app.model;

public class BaseRichPhoto extends IdBean {
    protected String name;
    protected int imgResId;

    public boolean isSelect = false;

    public BaseRichPhoto() {
    }

    /**
     * The resource id also becomes the item's id, so two items built from the same resource
     * compare equal even when their names differ.
     */
    public BaseRichPhoto(String name, int img) {
        this.name = name;
        this.imgResId = img;
        this.id = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImgResId() {
        return imgResId;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    /**
     * Compares only id, overriding IdBean's check of id plus uname; hashCode matches this by
     * hashing id alone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseRichPhoto that = (BaseRichPhoto) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
