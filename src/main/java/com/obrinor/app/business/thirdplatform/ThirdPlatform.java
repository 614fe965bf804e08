/*
 * Starts third-party login authorization for a chosen platform and reports the outcome through one
 * static callback. A caller creates a Builder with a Context, sets the platform, an optional
 * source and a callback, then calls build() and authorize(). For Sina and QQ, authorize() launches
 * a platform-specific activity; for WeChat it calls WXUtils. The callback lives in a static field
 * shared by all instances. A new Builder clears it, and the base callback methods clear it again
 * when they run.
 */
package com.obrinor.app.business.thirdplatform;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.obrinor.app.business.thirdplatform.qq.QQCallbackActivity;
import com.obrinor.app.business.thirdplatform.sinawb.SinaAutherActivity;

public class ThirdPlatform {

    public enum PlatformType{
        OBRINOR,
        SINA,
        WECHAT,
        QQ
    }

    private Builder builder;
    /**
     * Static and public, so it is shared by every instance. Each new Builder and each
     * authorizeCallback call overwrites it, so at most one callback is pending at a time.
     */
    public static AuthorizeCallback authorizeCallback;

    private ThirdPlatform(Builder builder) {
        this.builder = builder;
    }

    public void authorize() {
        // platformType must be set on the Builder before this call, because switching on a null
        // enum value throws NullPointerException.
        switch (builder.platformType){
            // OBRINOR starts nothing here.
            case OBRINOR:
                break;
            case SINA:
                Intent intentSina = new Intent(builder.mContext, SinaAutherActivity.class);
                intentSina.putExtra("source",builder.source);
                builder.mContext.startActivity(intentSina);
                break;
            case WECHAT:
                // The report-and-stop path runs only when a callback is registered. With a null
                // callback, both checks fall through to WXUtils.authorizeWeiXin.
                if(!WXUtils.wxApi.isWXAppInstalled() && authorizeCallback != null){
                    authorizeCallback.onCancel(PlatformType.WECHAT,"请安装微信客户端");
                    break;
                }

                if(!WXUtils.wxApi.isWXAppSupportAPI() && authorizeCallback != null){
                    authorizeCallback.onCancel(PlatformType.WECHAT,"微信客户端版本太低");
                    break;
                }

                WXUtils.authorizeWeiXin();
                break;
            case QQ:
                Intent intentqq = new Intent(builder.mContext, QQCallbackActivity.class);
                intentqq.putExtra("qqopreatetype",1);
                builder.mContext.startActivity(intentqq);
                break;
        }
    }

    public static class AuthorizeCallback {
        /**
         * @param userInfo 用户信息
         */
        public void onComplete(PlatformType type, @Nullable Object userInfo){
            // Clearing the static field after a result means any later result finds no callback
            // until a new one is set.
            authorizeCallback = null;
        }

        public void onCancel(PlatformType type, String info){
            authorizeCallback = null;
        }
    }

    public static class Builder {

        public Context mContext;
        /**
         * 来源
         */
        public int source;
        public PlatformType platformType;

        public Builder(Context context) {
            this.mContext = context;
            // Drops any callback left from an earlier authorization. A new one must be set
            // afterwards through authorizeCallback.
            authorizeCallback = null;
        }

        public Builder platformType(PlatformType platformType){
            this.platformType = platformType;
            return this;
        }

        public Builder authorizeCallback(AuthorizeCallback authorizeCallback){
            ThirdPlatform.authorizeCallback = authorizeCallback;
            return this;
        }

        public Builder autherSource(int source){
        	this.source = source;
        	return this;
        }

        public ThirdPlatform build() {
            return new ThirdPlatform(this);
        }
    }
}
