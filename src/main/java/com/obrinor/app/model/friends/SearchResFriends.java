/*
 * Models a search-result friend: the Friends fields plus a flag for whether a request was sent.
 */
package com.obrinor.app.model.friends;

public class SearchResFriends extends Friends {
	// 是否发送请求
	public boolean isSendRequest = false;
}
