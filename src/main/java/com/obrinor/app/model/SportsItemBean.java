package com.obrinor.app.model;

/**
 * A sport type (football, running...). isLike marks a favourite sport, isSelect the sport picked
 * for a post.
 */
public class SportsItemBean extends IdBean implements Cloneable {
    public String typeName;
    public String imgUrl;
    public int sportCategoryId;//1:球类, 2:其他, 3:户外, 4:水上
    public boolean isLike;
    private boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    /** The sport's name: a list of sports prints as "[足球, 跑步]" (profiles and pages show it so). */
    @Override
    public String toString() {
        return typeName;
    }

    @Override
    public SportsItemBean clone() {
        SportsItemBean bean = null;
        try {
            bean = (SportsItemBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
