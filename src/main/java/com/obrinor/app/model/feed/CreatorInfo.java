/*
 * Describes the author of a feed entry through private fields with getters and setters. Two
 * factories build it: one copies identity fields from a LoginUser, and the other copies them from
 * a PublicPage and also records the logged-in user's id through the IApplication singleton. Both
 * factories set relationType to 0.
 */
package com.obrinor.app.model.feed;

import com.obrinor.app.IApplication;
import com.obrinor.app.model.IdBean;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.PublicPage;

public class CreatorInfo extends IdBean {
    private String name;
    private String headPhoto;
    private int sex;//0:男,1:女

    //自定义使用字段：0：登录用户以自己身份发的微博，非0：登录用户以个人身份关注过的公共主页发的微博
    private int relationType;
    private int approvedLevel;//0：普通用户，1：加V用户，2：有标签用户
    /**
     * Stays null until setpId runs, so unboxing the value from getpId into a long throws a
     * NullPointerException.
     */
    private Long pId;


    public void setName(String name) {
        this.name = name;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getName() {
        return name;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public int getApprovedLevel() {
        return approvedLevel;
    }

    public void setApprovedLevel(int approvedLevel) {
        this.approvedLevel = approvedLevel;
    }

    public Long getpId() {
        return pId;
    }

    public void setpId(long pId) {
        this.pId = pId;
    }

    /**
     * Copies the id, nickname, head photo and sex. approvedLevel keeps its default of 0 and pId
     * stays null. A null argument throws a NullPointerException on the first getter call.
     */
    public static CreatorInfo fromLoginUser(LoginUser loginUserBean) {
        CreatorInfo creatorInfo = new CreatorInfo();
        creatorInfo.setId(loginUserBean.getId());
        creatorInfo.setName(loginUserBean.getNickname());
        creatorInfo.setHeadPhoto(loginUserBean.getHeadPhoto());
        creatorInfo.setSex(loginUserBean.sex);
        creatorInfo.setRelationType(0);
        return creatorInfo;
    }

    /**
     * Copies the id, name, head photo and approved level, while sex keeps its default of 0. It
     * also reads the current login user from the application instance, so a login user must be
     * available when it is called.
     */
    public static CreatorInfo fromPublicPage(PublicPage publicPageBean){
        CreatorInfo creatorInfo = new CreatorInfo();
        creatorInfo.setId(publicPageBean.getId());
        creatorInfo.setName(publicPageBean.getName());
        creatorInfo.setHeadPhoto(publicPageBean.getHeadPhoto());
        creatorInfo.setApprovedLevel(publicPageBean.getApprovedLevel());
        creatorInfo.setRelationType(0);
        creatorInfo.setpId(IApplication.getInstance().getLoginUser().getId());
        return creatorInfo;
    }
}
