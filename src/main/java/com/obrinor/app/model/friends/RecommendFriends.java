package com.obrinor.app.model.friends;

/**
 * 推荐好友
 * 
 */
public class RecommendFriends extends Friends {

	// 是否发送请求
	public boolean isSendRequest = false;

}
