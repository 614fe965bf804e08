/*
 * Holds a user's public profile as the server sends it, read through getters, with setters only
 * for the relation type and friend count so a screen can update them in place. It extends
 * ISearchBean, so the same object can sit among search results and carries its id from that base.
 * fromLoginUser builds a small instance from the logged-in user for messages made on this device.
 */
package com.obrinor.app.model;

import com.obrinor.app.model.feed.PicInfo;
import com.obrinor.app.model.search.ISearchBean;

import java.util.List;

/**
 * Public profile of a user, as the server sends it in lists, search results, comments and
 * messages.
 */
public class User extends ISearchBean {
    private String name;
    private String nickname;
    private String headPhoto;
    private PicInfo headPhotoImage;
    private int sex;//0:未知,1:男,2:女
    private String birthday;
    private String briefIntroduction;
    private String backgroundUrl;
    private String zoneName;
    /**
     * Sports the user likes, as server items; null when the server sends none.
     */
    private List<SportsItemBean> loveSport;
    //-2:无关系, -3:请求中, 0:好友/已关注
    private int relationType;
    private int friendNum;
    private int followNum;
    /**
     * Text forms of the counts, kept apart from friendNum and followNum and shown as the server
     * sends them.
     */
    private String friendsNumStr;
    private String followsNumStr;
    private int approvedLevel;//0：普通用户，大于0：认证主页
    private long pId;//主页所属用户
    /**
     * Public fields, read and written directly, unlike the private profile fields above.
     */
    public int groupNum;
    public String webUrl;
    /**
     * 选择联系人时的选中状态
     */
    public boolean isSelect;

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public PicInfo getHeadPhotoImage() {
        return headPhotoImage;
    }

    public int getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBriefIntroduction() {
        return briefIntroduction;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getZoneName() {
        return zoneName;
    }

    public List<SportsItemBean> getLoveSport() {
        return loveSport;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public int getFriendNum() {
        return friendNum;
    }

    public void setFriendNum(int friendNum) {
        this.friendNum = friendNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public String getFriendsNumStr() {
        return friendsNumStr;
    }

    public String getFollowsNumStr() {
        return followsNumStr;
    }

    public int getApprovedLevel() {
        return approvedLevel;
    }

    public long getpId() {
        return pId;
    }

    /**
     * The logged-in user as the sender of a local message: id, uname, nickname (as name and
     * nickname), head photo and sex.
     */
    public static User fromLoginUser(LoginUser loginUser) {
        // id and uname go through the inherited setters; the rest are this class's private fields,
        // set directly.
        User user = new User();
        user.setId(loginUser.id);
        user.setUname(loginUser.getUname());
        // name and nickname both get the login nickname, so a screen reading either shows the same
        // text.
        user.name = loginUser.getNickname();
        user.nickname = loginUser.getNickname();
        user.headPhoto = loginUser.getHeadPhoto();
        // Every field not copied keeps its Java default: 0 counts, 0 relationType, null lists and
        // URLs.
        user.sex = loginUser.getSex();
        return user;
    }
}
