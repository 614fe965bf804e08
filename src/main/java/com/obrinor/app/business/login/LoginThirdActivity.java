/*
 * Runs a one-shot social login: the intent extra picks WeChat, QQ or Sina Weibo, and onResume
 * builds a ThirdPlatform for it and starts authorization. The authorize callback then reads the
 * stored platform user and token and posts them to "v3/user/login" through callba. On success, the
 * returned LoginUser gets the platform avatar, and the platform nickname when state is 5. It is
 * then stored in the application and the local DB, and UIHelper.loginGoTo picks the next screen.
 * The flags hasRegist and hasOperate tie the steps to the lifecycle, and every cancel,
 * missing-data or failure path finishes the activity.
 */
package com.obrinor.app.business.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.obrinor.app.IApplication;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.thirdplatform.ThirdPlatform;
import com.obrinor.app.business.thirdplatform.qq.QQUtils;
import com.obrinor.app.business.thirdplatform.sinawb.SinaUserReader;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.QQToken;
import com.obrinor.app.model.QQUserInfo;
import com.obrinor.app.model.SinaUser;
import com.obrinor.app.model.WXAccessTokenBean;
import com.obrinor.app.model.WXUserInfo;
import com.obrinor.app.model.WxTokenReader;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.umeng.analytics.MobclickAgent;

/**
 * * 第三方登录页面，微信,QQ,新浪
 */
public class LoginThirdActivity extends BaseActivity {

    /**
     * The platforms the "third_type" extra can name; the onResume switch picks the login by them.
     */
    public static final int THIRD_TYPE_QQ = 2;
    public static final int THIRD_TYPE_WEIXIN = 1;
    public static final int THIRD_TYPE_SINAWB = 3;
    public static final String THIRD_TYPE = "third_type";
    /**
     * Stays 0 when the extra is missing, which sends onResume to its default branch and closes the
     * page.
     */
    private int loginType;//2QQ,1微信，3新浪
    private boolean afterLogin = true;
    //第三方平台管理类
    private ThirdPlatform thirdPlatform;
    /**
     * Set once authorization has been launched, so later resumes, such as coming back from the
     * platform's screen, do not launch it again.
     */
    private boolean hasRegist = false;
    private int resumTime = 0;
    public static final String AFTERLOGIN = "afterlogin";
    private int opType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added to the window; the window is
        // made titleless and fullscreen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onIntent(Intent intent) {
        super.onIntent(intent);
        loginType = intent.getIntExtra(THIRD_TYPE, 0);
        opType = intent.getIntExtra("type", -1);
    }

    @Override
    public void onInitViews() {

    }


    private void registWeiXin() {
        thirdPlatform = new ThirdPlatform.Builder(activity)
                .platformType(ThirdPlatform.PlatformType.WECHAT)
                .authorizeCallback(authorizeCallback)
                .build();
    }

    private void registTencentQQ() {
        thirdPlatform =
                new ThirdPlatform.Builder(activity)
                        .platformType(ThirdPlatform.PlatformType.QQ)
                        .authorizeCallback(authorizeCallback).build();
    }

    private void registSinaWB() {
        thirdPlatform = new ThirdPlatform.Builder(activity)
                .platformType(ThirdPlatform.PlatformType.SINA)
                .authorizeCallback(authorizeCallback)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!hasRegist) {
            // Each case overwrites this, and the default branch returns before the event is sent,
            // so "qq" itself is never reported from the default path.
            String eventValue = "qq";
            switch (loginType) {
                case THIRD_TYPE_WEIXIN:
                    eventValue = "weixin";
                    registWeiXin();
                    break;
                case THIRD_TYPE_QQ:
                    eventValue = "qq";
                    registTencentQQ();
                    break;
                case THIRD_TYPE_SINAWB:
                    eventValue = "sina";
                    registSinaWB();
                    break;
                default:
                    // An unknown type, e.g. 0 from a missing extra, closes the page without
                    // building a platform or authorizing.
                    finish();
                    return;
            }
            // Starts the platform flow; its outcome comes back through authorizeCallback, which
            // dispatches on the platform type chosen above.
            thirdPlatform.authorize();
            // Set only after a platform was built and authorized; the default branch returned
            // earlier, so an unknown type never sets it.
            hasRegist = true;
            MobclickAgent.onEvent(this, "social_platform_login", eventValue);
        }
    }

    //授权完成
    private ThirdPlatform.AuthorizeCallback authorizeCallback = new ThirdPlatform.AuthorizeCallback() {
        @Override
        public void onComplete(ThirdPlatform.PlatformType platformType, @Nullable Object obj) {
            super.onComplete(platformType, obj);
            // Marks that the platform answered, so onRestart no longer closes the page while the
            // login request is running.
            hasOperate = true;
            switch (platformType) {
                case SINA:
                    loginSinaWb();
                    break;
                case WECHAT:
                    loginWx();
                    break;
                case QQ:
                    loginQQ();
                    break;
            }
        }

        @Override
        public void onCancel(ThirdPlatform.PlatformType platformType, String msg) {
            super.onCancel(platformType, msg);
            hasOperate = true;
            // A cancel shows the platform's message and ends the login with no server request.
            showNormToast(msg);
            finish();
        }
    };

    /**
     * Avatar URL of the platform user; callba copies it into the LoginUser returned by the server.
     */
    private String logoUrl;

    private void loginQQ() {
        QQUserInfo qqUserInfo = QQUtils.getQQUser();
        QQToken qqToken = QQUtils.getTencentToken();
        // Both the user info and the token are needed to build the request; if either is missing,
        // the page just closes.
        if (qqUserInfo != null && qqToken != null) {
            logoUrl = qqUserInfo.figureurl_qq_1;
            outerName = qqUserInfo.nickname;
            RequestImp requestImp = RequestCreator.loginQQ(qqUserInfo, qqToken);
            // All three platforms post to the same endpoint with the same callback; only the
            // request body built by RequestCreator differs.
            NetClient.post("v3/user/login"
                    , requestImp
                    , LoginUser.class
                    , callba);
        } else {
            finish();
        }
    }

    private void loginSinaWb() {
        SinaUser sinaUser = SinaUserReader.getSinaUser();
        if (sinaUser != null) {
            logoUrl = sinaUser.userIcon;
            outerName = sinaUser.nikeName;
            RequestImp requestImp = RequestCreator.loginSina(sinaUser);
            NetClient.post("v3/user/login"
                    , requestImp
                    , LoginUser.class
                    , callba);
        } else {
            finish();
        }
    }

    /**
     * Platform nickname, used by callba only when the server returns state 5.
     */
    private String outerName;

    private void loginWx() {
        WXAccessTokenBean.Success wxToken = WxTokenReader.getWxToken();
        WXUserInfo wxUser = WxTokenReader.getWxUser();
        // WeChat also needs a refresh token that isRefreshTokenValidate accepts, not just a stored
        // token and user.
        if (wxToken != null && wxToken.isRefreshTokenValidate() && wxUser != null) {
            logoUrl = wxUser.headimgurl;
            outerName = wxUser.nickname;
            RequestImp requestImp = RequestCreator.loginWX(wxUser, wxToken);
            NetClient.post("v3/user/login"
                    , requestImp
                    , LoginUser.class
                    , callba);
        } else {
            finish();
        }
    }

    /**
     * Set by both authorize callbacks; onRestart checks it.
     */
    private boolean hasOperate;

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the stopped activity returns, e.g. after the platform screen. If no
        // callback has arrived by then, the page closes instead of waiting.
        if (!hasOperate) {
            finish();
        }
    }
    /**
     * 登录回调
     */
    HttpDataCallback<LoginUser> callba = new HttpDataCallback<LoginUser>() {
        @Override
        public void onSuccess(LoginUser data) {
            // The platform avatar always replaces the server's headPhoto; PerfectActivity later
            // reads this value and uploads it.
            data.headPhoto = logoUrl;
            // Only for state 5 is the server nickname replaced, and only when the platform
            // supplied a non-empty one.
            if (data.state == 5 && !TextUtils.isEmpty(outerName)) {
                data.nickname = outerName;
            }
            IApplication.getInstance().updateLoginUser(data);
            // Stored under "db_login_user", the same key PerfectActivity later updates.
            LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).put("db_login_user",data);
            IApplication application = (IApplication) getApplication();
            //通知application更新登陆用户
            application.updateLoginUser(data);
            //登陆成功后去哪
            UIHelper.loginGoTo(LoginThirdActivity.this,data);
            LoginThirdActivity.this.finish();
        }

        @Override
        public void onFailure(int statuscode, String msg) {
            // Any failure shows one fixed message and closes the page, so the user must start the
            // login again.
            showEdnToast("登录失败请重试");
            LoginThirdActivity.this.finish();
        }


        @Override
        public void onStart() {
            // The dialog opened here is dismissed in onFinish.
            showLoadingDialog("正在登录");
        }

        @Override
        public void onFinish() {
            dismissLoadingDialog();
        }
    };
}
