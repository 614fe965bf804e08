package com.obrinor.app.business.event.model;

import com.obrinor.app.model.IdBean;

import java.util.ArrayList;

public class  EventBaseInfo extends IdBean{

    //活动id
    public int activityId;
    //报名名称
    public String name;
    // 0.可选；1.必选；
    public int need;
    //1.input textview 2.单选  3.多选 （6、7、8自定义）
    public int type;
    /**
     * Options of this clause; the select views skip a null list.
     */
    public ArrayList<EventBaseItem> items;
}
