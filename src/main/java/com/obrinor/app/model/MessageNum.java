/*
 * Keeps unread counts per message kind. getAllMsgNum and addMsgNum cover letter, notice and praise
 * but leave request out, and delete(type) zeroes one counter and ignores unknown types.
 */
package com.obrinor.app.model;

import java.io.Serializable;

/**
 * 消息列表的通知,信件等的未读消息数
 * 
 */
public class MessageNum implements Serializable{
	/**
	 * 信件数
	 */
	public int letter;
	/**
	 * 通知
	 */
	public int notice;
	/**
	 * 互动记录
	 */
	public int praise;
	public int request;

	public int getAllMsgNum() {
		return letter + notice + praise;
	}

	public void addMsgNum(MessageNum num) {
		this.letter += num.letter;
		this.notice += num.notice;
		this.praise += num.praise;
	}

	// 按消息类型清零：1 互动，2 信件，3 通知，4 请求
	public void delete(int type) {
		if (type == 3) {
			this.notice = 0;
		}
		if (type == 2) {
			this.letter = 0;
		}
		if (type == 4) {
			this.request = 0;
		}
		if (type == 1) {
			this.praise = 0;
		}
	}
}
