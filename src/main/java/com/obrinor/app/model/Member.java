package com.obrinor.app.model;

/**
 * ctime and createTime are separate fields; filling one does not fill the other.
 */
public class Member extends IdBean {
	public long activityId;		//活动ID
	public long userId;			//用户ID
	public long groupId;		//组队ID
	public int payStatus;		//付款状态
	public float gfee;			//拼团费用
	public int status;			//状态
	public String ctime;
	public String gname;		//拼团名称
	public int type;			//拼团成员类型
	public String createTime;	//创建时间
	public String contact;		//联系方式
	public User user;			//用户
}
