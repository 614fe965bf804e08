package com.obrinor.app.business.event.model;

import com.obrinor.app.model.IdBean;

import java.util.ArrayList;

public class MemberExtraInfo extends IdBean{

    //活动id
    public int activityId;
    //报名名称
    public String name;
    // 0.可选；1.必选；
    public int need;
    //1.input textview 2.单选  3.多选
    public int type;
    /**
     * Same item type the select views render from EventBaseInfo.items.
     */
    public ArrayList<EventBaseItem> answerList;
}
