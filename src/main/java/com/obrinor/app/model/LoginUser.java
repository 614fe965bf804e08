/*
 * Logged-in user profile with location ids, contact data, third-party bindings, profile text and
 * sports, plus codes for sex, visibility, state, verification and registration type. Equality and
 * hashing cover the IdBean ids and every field, so any profile difference makes two copies
 * unequal. clone gives a shallow copy, and updateFromUser merges changed fields from a User,
 * reporting whether anything changed.
 */
package com.obrinor.app.model;

import android.text.TextUtils;

import java.util.List;

/**
 * Desc: 用户登录资料
 */

public class LoginUser extends IdBean implements Cloneable {

    /**
     * city id
     */
    public int areaid;
    public int provid; // area id

    // Auth code
    public String authCode;
    // Birthday
    public String birthday;
    // Bound
    public List<Bound> bound;
    // Head photo
    public String headPhoto;
    // Email
    public String email;
    // Mobile phone
    public String mobile;
    // Nickname
    public String nickname;
    /**
     * Sex
     */
    public short sex;
    /**
     * Open scope
     */
    public short showscope;
    /**
     * State
     */
    public int state;
    /**
     * User's interest sport.
     */
    private List<SportsItemBean> loveSport;
    /**
     * 晒背景
     */
    private String backgroundUrl;
    /**
     * 个人简介
     */
    private String briefIntroduction;
    /**
     * Location name on user's location.
     */
    private String zoneName;
    /**
     * 用户认证类型
     */
    public int verifiedState;

    /**
     * 登录注册类型, 1=第三方登录
     */
    public int registerType;

    /**
     * Plain accessors follow; the public fields can also be read and set directly, bypassing them.
     */
    public int getAreaid() {
        return areaid;
    }

    public void setAreaid(int areaid) {
        this.areaid = areaid;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public List<Bound> getBound() {
        return bound;
    }

    public void setBound(List<Bound> bound) {
        this.bound = bound;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getProvid() {
        return provid;
    }

    public void setProvid(int provid) {
        this.provid = provid;
    }

    public short getSex() {
        return sex;
    }

    public void setSex(short sex) {
        this.sex = sex;
    }

    public short getShowscope() {
        return showscope;
    }

    public void setShowscope(short showscope) {
        this.showscope = showscope;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<SportsItemBean> getLoveSport() {
        return loveSport;
    }

    public void setLoveSport(List<SportsItemBean> loveSport) {
        this.loveSport = loveSport;
    }

    public String getBriefIntroduction() {
        return briefIntroduction;
    }

    public void setBriefIntroduction(String briefIntroduction) {
        this.briefIntroduction = briefIntroduction;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    /**
     * Returns false for a null user. A third-party registration (registerType 1) counts as having
     * a password; otherwise the user has one only if a mobile number or email is set. For example,
     * registerType 0 with an empty mobile and email gives false, while the same user with an email
     * gives true.
     */
    public static boolean hasPassword(LoginUser loginUser) {
        boolean hasPassword = false;
        if (loginUser != null) {
            if (loginUser.registerType == 1) {
                hasPassword = true;
            } else if (TextUtils.isEmpty(loginUser.getMobile()) && TextUtils.isEmpty(loginUser.getEmail())) {
                hasPassword = false;
            } else {
                hasPassword = true;
            }
        }

        return hasPassword;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals checks the exact class again and compares id and uname before any field
        // here is checked.
        if (!super.equals(o)) return false;

        LoginUser loginUser = (LoginUser) o;

        if (areaid != loginUser.areaid) return false;
        if (provid != loginUser.provid) return false;
        if (sex != loginUser.sex) return false;
        if (showscope != loginUser.showscope) return false;
        if (state != loginUser.state) return false;
        if (verifiedState != loginUser.verifiedState) return false;
        if (registerType != loginUser.registerType) return false;
        // Each nullable field counts two nulls as equal and a null against a value as different.
        if (authCode != null ? !authCode.equals(loginUser.authCode) : loginUser.authCode != null)
            return false;
        if (birthday != null ? !birthday.equals(loginUser.birthday) : loginUser.birthday != null)
            return false;
        // Bound keeps Object's identity equals, so these lists match only when they hold the same
        // Bound instances in the same order.
        if (bound != null ? !bound.equals(loginUser.bound) : loginUser.bound != null) return false;
        if (headPhoto != null ? !headPhoto.equals(loginUser.headPhoto) : loginUser.headPhoto != null)
            return false;
        if (email != null ? !email.equals(loginUser.email) : loginUser.email != null) return false;
        if (mobile != null ? !mobile.equals(loginUser.mobile) : loginUser.mobile != null)
            return false;
        if (nickname != null ? !nickname.equals(loginUser.nickname) : loginUser.nickname != null)
            return false;
        if (loveSport != null ? !loveSport.equals(loginUser.loveSport) : loginUser.loveSport != null)
            return false;
        if (briefIntroduction != null ? !briefIntroduction.equals(loginUser.briefIntroduction) : loginUser.briefIntroduction != null)
            return false;
        if (backgroundUrl != null ? !backgroundUrl.equals(loginUser.backgroundUrl) : loginUser.backgroundUrl != null)
            return false;
        // The last check returns its result directly, so once all other fields match, zoneName
        // alone decides.
        return zoneName != null ? zoneName.equals(loginUser.zoneName) : loginUser.zoneName == null;

    }

    /**
     * Combines the same fields that equals compares, each multiplied in with 31, so users that are
     * equal also hash alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + areaid;
        result = 31 * result + (authCode != null ? authCode.hashCode() : 0);
        result = 31 * result + (birthday != null ? birthday.hashCode() : 0);
        result = 31 * result + (bound != null ? bound.hashCode() : 0);
        result = 31 * result + (headPhoto != null ? headPhoto.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (mobile != null ? mobile.hashCode() : 0);
        result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
        result = 31 * result + provid;
        result = 31 * result + (int) sex;
        result = 31 * result + (int) showscope;
        result = 31 * result + state;
        result = 31 * result + (loveSport != null ? loveSport.hashCode() : 0);
        result = 31 * result + (briefIntroduction != null ? briefIntroduction.hashCode() : 0);
        result = 31 * result + (backgroundUrl != null ? backgroundUrl.hashCode() : 0);
        result = 31 * result + (zoneName != null ? zoneName.hashCode() : 0);
        result = 31 * result + verifiedState;
        result = 31 * result + registerType;
        return result;
    }

    /**
     * Object.clone makes a shallow copy, so the bound and loveSport lists are shared with the
     * original. If cloning throws, the exception is printed and null is returned.
     */
    @Override
    public LoginUser clone() {
        LoginUser bean = null;
        try {
            bean = (LoginUser) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * 根据User更新
     */
    public boolean updateFromUser(User user) {
        // A null user leaves this object untouched and reports no change.
        if (user == null) return false;

        boolean update = false;
        // Each string field is copied only when it differs. TextUtils.equals treats two nulls as
        // equal, so a null value from the user clears a value that is set here.
        if (!TextUtils.equals(this.nickname, user.getName())) {
            this.nickname = user.getName();
            update = true;
        }

        if (!TextUtils.equals(this.headPhoto, user.getHeadPhoto())) {
            this.headPhoto = user.getHeadPhoto();
            update = true;
        }
        if (!TextUtils.equals(this.birthday, user.getBirthday())) {
            this.birthday = user.getBirthday();
            update = true;
        }
        if (!TextUtils.equals(this.briefIntroduction, user.getBriefIntroduction())) {
            this.briefIntroduction = user.getBriefIntroduction();
            update = true;
        }
        if (!TextUtils.equals(this.backgroundUrl, user.getBackgroundUrl())) {
            this.backgroundUrl = user.getBackgroundUrl();
            update = true;
        }
        if (!TextUtils.equals(this.zoneName, user.getZoneName())) {
            this.zoneName = user.getZoneName();
            update = true;
        }
        // Sports are replaced only when both lists are non-null and differ, so a null list on
        // either side leaves the current list as it is.
        if (this.loveSport != null && user.getLoveSport() != null && !this.loveSport.equals(user.getLoveSport())) {
            this.setLoveSport(user.getLoveSport());
            update = true;
        }

        // The user's value is cast to short before it is stored.
        if (this.sex != user.getSex()) {
            this.sex = (short) user.getSex();
            update = true;
        }

        // True when at least one field was overwritten; false for a null user or when nothing
        // differed.
        return update;
    }
}
