package com.obrinor.app.model;

import java.io.Serializable;

/**
 * The token of a QQ authorisation, as the QQ SDK returns it.
 */
public class QQToken implements Serializable {
    public String openid;
    public String access_token;
    /**
     * 有效期(秒)
     */
    public long expires_in;
}
