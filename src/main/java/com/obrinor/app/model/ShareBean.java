/*
 * Holds share content and its target Type. The TYPE_ codes run from 0x11 to 0x18 and, as instance
 * fields, are read through an object.
 */
package com.obrinor.app.model;

public class ShareBean {
	public String title;
	public String content;
	public String imageURLs;// 可多图
	public int Type;// 分享的类型
	public final int TYPE_YD = 0x11;
	public final int TYPE_SINAWB = 0x12;
	public final int TYPE_WXFRIENDS = 0x13;
	public final int TYPE_WXCIRCLE = 0x14;
	public final int TYPE_QQFRIENDS = 0x15;
	public final int TYPE_QQZONE = 0x16;
	public final int TYPE_TENCENTWB = 0x17;
	public final int TYPE_COPYLINKE = 0x18;

}
