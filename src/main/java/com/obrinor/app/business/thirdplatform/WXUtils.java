package com.obrinor.app.business.thirdplatform;

import com.obrinor.app.IApplication;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in and share helpers. wxApi is made and registered once, with the application
 * context; the sign-in result comes back to WXEntryActivity.
 */
public class WXUtils {
    private static final String APP_ID = "YOUR_WX_APP_ID";

    public static final WXApi wxApi = new WXApi(WXAPIFactory.createWXAPI(IApplication.getInstance(), APP_ID));

    /**
     * The WeChat API as the callers use it. The OpenSDK has no isWXAppSupportAPI(), so it is
     * worked out from the API level the installed WeChat reports.
     */
    public static class WXApi {
        private final IWXAPI api;

        WXApi(IWXAPI api) {
            this.api = api;
            api.registerApp(APP_ID);
        }

        public boolean isWXAppInstalled() {
            return api.isWXAppInstalled();
        }

        public boolean isWXAppSupportAPI() {
            return api.getWXAppSupportAPI() >= Build.MIN_SDK_INT;
        }
    }

    /**
     * Asks WeChat for a sign-in with the user's profile.
     */
    public static void authorizeWeiXin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        wxApi.api.sendReq(req);
    }

    /**
     * Appends the share target to the current milliseconds; for example, 1000 becomes
     * "1000wx_friend".
     */
    public static String getWXFriendTransaction() {
        return String.valueOf(System.currentTimeMillis()) + "wx_friend";
    }

    public static String getWXCircleTransaction() {
        return String.valueOf(System.currentTimeMillis()) + "wx_circle";
    }

    /**
     * Fetches the WeChat profile (openid, nickname, sex, headimgurl, unionid) as a JSON string.
     */
    public static void getWxUserInfo(String openid, String accessToken, HttpDataCallback<String> callBack) {
        NetClient.getOutSide("https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken
                + "&openid=" + openid, callBack);
    }
}
