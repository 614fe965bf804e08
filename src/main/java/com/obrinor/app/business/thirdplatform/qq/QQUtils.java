package com.obrinor.app.business.thirdplatform.qq;

import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.model.QQToken;
import com.obrinor.app.model.QQUserInfo;

/**
 * Caches the QQ user and token from the last QQ sign-in. The keys are the ones IApplication
 * deletes on logout.
 */
public class QQUtils {

    public static QQUserInfo getQQUser() {
        return (QQUserInfo) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find("obj_qquser");
    }

    public static void writeQQUser(QQUserInfo qqUserInfo) {
        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).put("obj_qquser", qqUserInfo);
    }

    public static QQToken getTencentToken() {
        return (QQToken) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find("obj_qqtoken");
    }

    public static void writeTencentToken(QQToken qqToken) {
        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).put("obj_qqtoken", qqToken);
    }
}
