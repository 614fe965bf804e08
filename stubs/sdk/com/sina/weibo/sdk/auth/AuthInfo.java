// Stand-in for the Weibo SDK (old API): the app's Weibo key, redirect address and scope for a sign-in; nothing uses them here.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
