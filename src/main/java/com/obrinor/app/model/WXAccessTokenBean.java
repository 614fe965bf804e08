package com.obrinor.app.model;

import java.io.Serializable;

/**
 * WeChat OAuth access token answer.
 */
public class WXAccessTokenBean implements Serializable {

    /**
     * A successful answer, plus the time it was received (lastRefreshTokenTime, millis).
     */
    public static class Success implements Serializable {
        /**
         * 微信refresh_token有效期为30天
         */
        private static final long REFRESH_TOKEN_LIFE = 30L * 24 * 60 * 60 * 1000;

        public String access_token;
        public long expires_in;//秒
        public String refresh_token;
        public String openid;
        public long lastRefreshTokenTime;

        public boolean isRefreshTokenValidate() {
            return System.currentTimeMillis() - lastRefreshTokenTime < REFRESH_TOKEN_LIFE;
        }
    }
}
