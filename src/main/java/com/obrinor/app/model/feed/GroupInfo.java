/*
 * Holds a group as the server sends it: description, logo, sport type, joining rule, the current
 * user's role, members and content counts. Setters let a screen patch the name, info, logo, sport
 * type, permission, role and counts in place after an edit or join. getContentAllNums adds up the
 * four content counts for a single total.
 */
package com.obrinor.app.model.feed;

import com.obrinor.app.model.IdBean;
import com.obrinor.app.model.SportsItemBean;
import com.obrinor.app.model.User;

import java.util.List;

/**
 * A group (圈子).
 */
public class GroupInfo extends IdBean {
    private String name;
    private String info;
    private String logo;
    /**
     * Image details for the logo, beside the plain logo string; either may be null when the server
     * leaves it out.
     */
    private PicInfo logoImage;
    private String imgUrl;
    private SportsItemBean sportType;
    /**
     * 加入方式: 0直接加入, 1申请加入
     */
    private int permission;
    /**
     * 当前用户的身份: 0非成员, -1申请中, 1创建者, 2管理员, 3成员
     */
    private int memberType;
    private int memberNum;
    /**
     * Creator and admins reuse the User profile bean; admins is null when the server sends no
     * list.
     */
    private User creatorInfo;
    private List<User> admins;
    private String webUrl;
    /**
     * 我的圈子列表中的分组: 1我创建的, 2我加入的
     */
    private int bType;
    /**
     * The four counts below are the only inputs to getContentAllNums.
     */
    private int pictureNum;
    private int videoNum;
    private int articleNum;
    private int activityNum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public PicInfo getLogoImage() {
        return logoImage;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public SportsItemBean getSportType() {
        return sportType;
    }

    public void setSportType(SportsItemBean sportType) {
        this.sportType = sportType;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getMemberType() {
        return memberType;
    }

    /**
     * Lets a screen change the role locally, e.g. from 0 to -1 after sending a join request,
     * without reloading the group.
     */
    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public User getCreatorInfo() {
        return creatorInfo;
    }

    public List<User> getAdmins() {
        return admins;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public int getbType() {
        return bType;
    }

    public int getPictureNum() {
        return pictureNum;
    }

    public void setPictureNum(int pictureNum) {
        this.pictureNum = pictureNum;
    }

    public int getVideoNum() {
        return videoNum;
    }

    public void setVideoNum(int videoNum) {
        this.videoNum = videoNum;
    }

    public int getArticleNum() {
        return articleNum;
    }

    public void setArticleNum(int articleNum) {
        this.articleNum = articleNum;
    }

    public int getActivityNum() {
        return activityNum;
    }

    /**
     * All the group's content: pictures, videos, articles and events.
     */
    public int getContentAllNums() {
        // Plain int sum of the four counts; e.g. 3 pictures, 1 video, 0 articles and 2 events give
        // 6.
        return pictureNum + videoNum + articleNum + activityNum;
    }
}
