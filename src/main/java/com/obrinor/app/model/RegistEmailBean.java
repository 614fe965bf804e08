/*
 * Response after email registration: state, uname, auth code, nickname, weight and height.
 */
package com.obrinor.app.model;

import java.io.Serializable;

/**
 * 注册 邮件成功 response
 *
 * */
public class RegistEmailBean implements Serializable {
    public int state;
    public long uname;
    public String authCode;
    public String nickname;
    public float weight;
    public float height;
}
