/*
 * Serializable record of a third-party account binding: outer ids, user type, tokens and expiry
 * time.
 */
package com.obrinor.app.model;

import java.io.Serializable;

public class Bound implements Serializable{

    public String outerId;
    public String outerName;
    public int userType;
    public String unionId;
    public String openId;
    public String accessToken;
    public String refreshToken;
    public long expireTime;
}
