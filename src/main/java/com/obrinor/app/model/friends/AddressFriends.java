/*
 * Models a contact-book friend: the Friends fields plus a mobile number and a flag for whether a
 * request was sent.
 */
package com.obrinor.app.model.friends;

/**
 * 通讯录里好友
 * 
 */
public class AddressFriends extends Friends {

	public String mobile;

	// 是否发送请求
	public boolean isSendRequest = false;

}
