/*
 * Models a friend entry from the sina lists, with classification, level, fan count and page name
 * fields.
 */
package com.obrinor.app.model.friends;

import com.google.gson.annotations.SerializedName;

public class SinaFriends extends Friends {

	public int inObrinor;
	public Integer classify;
	public Integer approvedLevel;
	public Integer fansNum;
	/**
	 * Gson fills this field from the JSON key name.
	 */
	@SerializedName("name")
	public String pageName; // page昵称

	// 是否发送请求
	public boolean isSendRequest = false;

	/**
	 * Returns true only when classify is exactly 2. A null classify gives false, not an unboxing
	 * error.
	 */
	public boolean isPage() {
		return classify != null && classify == 2;
	}
}
