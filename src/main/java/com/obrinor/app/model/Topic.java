/*
 * Identity is the name alone. The id from IdBean and the list state isSelect, viewType and
 * historyTime are ignored by equals and hashCode, so a selected and an unselected copy match in
 * sets and contains().
 */
package com.obrinor.app.model;

import android.text.TextUtils;

/**
 * A topic (#name#). Topics travel by name, so equality is by name.
 */
public class Topic extends IdBean implements Cloneable {
    private String name;
    /**
     * 选中状态
     */
    public boolean isSelect;
    /**
     * 列表中的分组类型
     */
    public int viewType;
    /**
     * 加入历史话题的时间
     */
    public long historyTime;

    public Topic() {
    }

    public Topic(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name as shown, between two #: "跑步" gives "#跑步#".
     */
    public String getWholeName() {
        // A null name gives "#null#".
        return "#" + name + "#";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return TextUtils.equals(name, ((Topic) o).name);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: all topics with a null name are equal and hash to 0.
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public Topic clone() {
        Topic topic = null;
        try {
            // Object.clone copies fields one by one, so the clone can change isSelect without
            // touching this topic.
            topic = (Topic) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return topic;
    }
}
