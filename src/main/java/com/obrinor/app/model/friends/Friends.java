/*
 * Provides the shared base for the friend models here, adding display fields and a selection flag
 * on top of BaseSectionBean.
 */
package com.obrinor.app.model.friends;

import com.obrinor.app.model.BaseSectionBean;

/**
 * 好友基本属性集
 * 
 *
 */
public class Friends extends BaseSectionBean {

	public int friendType;
	public String headPhoto;
	public String nickname;
	public String sex;
	
	/**
	 * Defaults to an empty string rather than null. zoneName has no default and stays null until
	 * it is assigned.
	 */
	public String zone = "";
	public String zoneName;
	
	// 是否选中
	public boolean isSelect;

    public Friends() {
    }

    /**
     * Sets only the photo and nickname. friendType stays 0, and isSelect stays false.
     */
    public Friends(String headPhoto, String nickname) {
        this.headPhoto = headPhoto;
        this.nickname = nickname;
    }

    @Override
    public String toString() {
        return "Friends{" +
                "friendType=" + friendType +
                ", headPhoto='" + headPhoto + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex='" + sex + '\'' +
                ", zone='" + zone + '\'' +
                ", zoneName='" + zoneName + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }
}
