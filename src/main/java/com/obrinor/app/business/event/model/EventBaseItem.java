package com.obrinor.app.business.event.model;

import com.obrinor.app.model.IdBean;

/**
 * One option; select views copy clauseId and getId into CommonModel.
 */
public class  EventBaseItem extends IdBean{

    //活动id
    public int partyId;
    //报名名称
    public String name;
    //1:报名选项  2:集合地点   (集合地点可选)
    public int rank;
    //条文id
    public int clauseId;
    //val：键盘输入内容，选项情况下为clause条文下item的vals
    public String answer;

}
