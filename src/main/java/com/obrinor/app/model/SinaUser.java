package com.obrinor.app.model;

import java.io.Serializable;

/**
 * The Weibo account and token of a Sina authorisation, cached under "obj_sinauser".
 */
public class SinaUser implements Serializable {
    public String uid;
    public String nikeName;
    public String userName;
    public String userIcon;
    public String access_token;
    public String refresh_token;
    /**
     * 有效期(秒), 数字字符串
     */
    public String expires_in;
}
