/*
 * Describes one phone-book contact as a list row. type picks a section header, a joined item or a
 * not-joined item, and mFriends optionally links a Friends record.
 */
package com.obrinor.app.model.friends;

import java.io.Serializable;

public class LocalContact implements Serializable {

	public static final int SECTION = 0;
	public static final int ITEM__NOT_JOIN = 1;
	public static final int ITEM_JOIN = 2;

	public int type;
	public String contactName;
	public String contactNumber;
	public String contactPhotoUri;
	/**
	 * May stay null. The getter below then returns the stored flag unchanged.
	 */
	public Friends mFriends = null;
	// <!>是否发送过添加好友请求
	private boolean isSendAddFriendRequest = false;
	// <!>是否发送过邀请加入编道者请求
	public boolean isSendAddYaoQinRequest = false;

	/**
	 * While mFriends has friendType -3, the flag is forced to true and stays true. For example,
	 * after setIsSendAddFriendRequest(false), the next call still reports true.
	 */
	public boolean isSendAddFriendRequest() {
		// friendType -3 表示已发送过好友请求
		if(mFriends!=null&&mFriends.friendType == -3)
			isSendAddFriendRequest = true;
		return isSendAddFriendRequest;
	}

	public void setIsSendAddFriendRequest(boolean isSendAddFriendRequest) {
		this.isSendAddFriendRequest = isSendAddFriendRequest;
	}

}
