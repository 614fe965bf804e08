package com.obrinor.app.model;

import java.io.Serializable;

/**
 * WeChat user info answer.
 */
public class WXUserInfo implements Serializable {
    public String openid;
    public String nickname;
    public int sex;//1:男, 2:女, 0:未知
    public String headimgurl;
    public String unionid;
}
