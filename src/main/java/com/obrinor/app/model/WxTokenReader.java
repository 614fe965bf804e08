package com.obrinor.app.model;

import com.obrinor.app.cache.LocalDataFactory;

/**
 * Caches the WeChat token and user, like SinaUserReader does for Weibo. IApplication deletes both
 * keys on logout.
 */
public class WxTokenReader {

    public static WXAccessTokenBean.Success getWxToken() {
        return (WXAccessTokenBean.Success) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find("obj_wxtoken");
    }

    public static void setWxToken(WXAccessTokenBean.Success token) {
        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).put("obj_wxtoken", token);
    }

    public static WXUserInfo getWxUser() {
        return (WXUserInfo) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find("obj_wxuser");
    }

    public static void writeWxUser(WXUserInfo wxUser) {
        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).put("obj_wxuser", wxUser);
    }
}
