/*
 * Holds QQ user profile fields named in snake_case, all of them strings except the int is_lost.
 */
package com.obrinor.app.model;

import java.io.Serializable;

/**
 * QQ 用户信息
 *
 * */
public class QQUserInfo implements Serializable {
	public String ret;

	/**
	 * Prints each field as name='value' on one line. is_lost appears without quotes because it is
	 * an int, and a null string prints as null inside the quotes.
	 */
	@Override
	public String toString() {
		return "QQUserInfo{" +
				"ret='" + ret + '\'' +
				", is_yellow_year_vip='" + is_yellow_year_vip + '\'' +
				", figureurl_qq_1='" + figureurl_qq_1 + '\'' +
				", figureurl_qq_2='" + figureurl_qq_2 + '\'' +
				", nickname='" + nickname + '\'' +
				", yellow_vip_level='" + yellow_vip_level + '\'' +
				", is_lost=" + is_lost +
				", msg='" + msg + '\'' +
				", city='" + city + '\'' +
				", figureurl_1='" + figureurl_1 + '\'' +
				", vip='" + vip + '\'' +
				", level='" + level + '\'' +
				", figureurl_2='" + figureurl_2 + '\'' +
				", province='" + province + '\'' +
				", is_yellow_vip='" + is_yellow_vip + '\'' +
				", gender='" + gender + '\'' +
				", figureurl='" + figureurl + '\'' +
				'}';
	}

	public String is_yellow_year_vip;
	public String figureurl_qq_1;
	public String figureurl_qq_2;
	public String nickname;
	public String yellow_vip_level;
	public int is_lost;
	public String msg;
	public String city;
	public String figureurl_1;
	public String vip;
	public String level;
	public String figureurl_2;
	public String province;
	public String is_yellow_vip;
	public String gender;
	public String figureurl;

}
