/*
 * Manages the signed-in account's credentials and its links to QQ, WeChat and Sina. onInitViews
 * binds the rows to the shared listener onclk and fills the email and phone labels; onLoad fills
 * the platform labels from the bound list held by the inherited loginUser. A tap either opens
 * UIHelper's invalidate screen with a numeric type, asks to confirm an unlink, or starts
 * ThirdPlatform authorization. The platformType field is the shared state that ties these
 * together. It is set before authorize(), and boundCallBack reads it after the server accepts the
 * bind to decide which Bound record to add and save.
 */
package com.obrinor.app.business.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.thirdplatform.ThirdPlatform;
import com.obrinor.app.business.thirdplatform.qq.QQUtils;
import com.obrinor.app.business.thirdplatform.sinawb.SinaUserReader;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.Bound;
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
import com.obrinor.app.utils.EdUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理
 */
public class AccountActivity extends BaseToolBarActivity {

    private RelativeLayout rlUpdatePassword;
    private RelativeLayout rlEmail;
    private RelativeLayout rlPhone;
    private RelativeLayout rlQQ;
    private RelativeLayout rlSina;
    private RelativeLayout rlWeiBo;
    private RelativeLayout rlWX;
    private TextView tvEmail;
    private TextView tvPhone;
    private TextView tvSina;
    private TextView tvQQ;
    private TextView tvWeiBo;
    private TextView tvWX;

    /**
     * This holds the platform of the last authorization started here. boundCallBack reads it to
     * build the right Bound, so it must be assigned before authorize() is called.
     */
    private ThirdPlatform.PlatformType platformType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here. Views are looked up in onInitViews, so fields like tvEmail
        // stay null until that runs.
        setContentView(R.layout.setting_acount);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);

        iToolbar.setMiddleText("帐号密码");
        iToolbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        rlUpdatePassword = (RelativeLayout) findViewById(R.id.rl_update_password);
        rlEmail = (RelativeLayout) findViewById(R.id.rl_email);
        rlPhone = (RelativeLayout) findViewById(R.id.rl_phone);
        rlQQ = (RelativeLayout) findViewById(R.id.rl_qq);
        rlSina = (RelativeLayout) findViewById(R.id.rl_sina);
        rlWeiBo = (RelativeLayout) findViewById(R.id.rl_weibo);
        rlWX = (RelativeLayout) findViewById(R.id.rl_wx);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvSina = (TextView) findViewById(R.id.tv_sina);
        tvQQ = (TextView) findViewById(R.id.tv_qq);
        tvWeiBo = (TextView) findViewById(R.id.tv_weibo);
        tvWX = (TextView) findViewById(R.id.tv_wx);

        rlUpdatePassword.setOnClickListener(onclk);
        rlEmail.setOnClickListener(onclk);
        rlWX.setOnClickListener(onclk);
        rlPhone.setOnClickListener(onclk);
        rlQQ.setOnClickListener(onclk);
        rlSina.setOnClickListener(onclk);
        rlWeiBo.setOnClickListener(onclk);

        initAccountStatus();
    }

    /**
     * 初始化账号状态
     */
    private void initAccountStatus() {
        // An email counts as verified when verifiedState is 2 or 4. For example, state 1 with an
        // email present shows the email through end_with_not_verify, while state 2 or 4 shows it
        // as is. An empty email shows the fill_email prompt.
        LoginUser loginUser = IApplication.getInstance().getLoginUser();
        if (TextUtils.isEmpty(loginUser.getEmail())) {
            tvEmail.setText(R.string.fill_email);
        } else {
            if (loginUser.verifiedState == 2 || loginUser.verifiedState == 4) {//邮箱已验证
                tvEmail.setText(loginUser.getEmail());
            } else {
                tvEmail.setText(getString(R.string.end_with_not_verify, loginUser.getEmail()));
            }
        }

        if (TextUtils.isEmpty(loginUser.getMobile())) {
            tvPhone.setText(R.string.fill_phone);
        } else {
            // A phone number counts as verified when verifiedState is 1 or 4, so state 4 marks
            // both channels as verified. State 2 with a mobile number present shows the number
            // with the not-verified suffix.
            if (loginUser.verifiedState == 1 || loginUser.verifiedState == 4) {
                tvPhone.setText(loginUser.getMobile());
            } else {
                tvPhone.setText(getString(R.string.end_with_not_verify, loginUser.getMobile()));
            }
        }

    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // This refreshes the four connection labels from the user's current bound list.
        initPlatformStatus();

    }

    /**
     * The codes checked here match the userType values written by the Bound builders below: 5 for
     * QQ, 6 for WeChat, 2 for Sina. The WeiBo label uses code 3.
     */
    private void initPlatformStatus() {
        if (isConnect(5)) {
            tvQQ.setText("已连接");
        } else {
            tvQQ.setText("未连接");
        }
        if (isConnect(3)) {
            tvWeiBo.setText("已连接");
        } else {
            tvWeiBo.setText("未连接");
        }
        if (isConnect(6)) {
            tvWX.setText("已连接");
        } else {
            tvWX.setText("未连接");
        }
        if (isConnect(2)) {
            tvSina.setText("已连接");
        } else {
            tvSina.setText("未连接");
        }
    }

    /**
     * 是否已绑定
     */
    private boolean isConnect(int platform) {
        // A linear scan that stops at the first entry whose userType matches. A null list or an
        // empty list both give false.
        boolean state = false;
        List<Bound> platforms = loginUser.getBound();
        if (platforms == null) {
            return state;
        }
        for (int i = 0; i <platforms.size(); i ++) {
            Bound bound = platforms.get(i);
            if (bound.userType == platform) {
                state = true;
                break;
            }
        }

        return state;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the account on every resume, so an email or phone changed on another screen
        // shows up on return. The null check skips this if onInitViews has not yet bound tvEmail,
        // since initAccountStatus would dereference it.
        if (tvEmail != null) {
            initAccountStatus();
        }
    }

    View.OnClickListener onclk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that EdUtils.isFastDoubleClick flags are dropped, so a quick second tap does
            // not open two screens or start two authorizations.
            if (EdUtils.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.rl_update_password: //修改密码
                    if (loginUser != null) {
                        // A toast blocks the password change only when registerType is not 1 and
                        // neither a mobile number nor an email is set. A user with registerType 1
                        // goes to type 5 even with both empty.
                        if (loginUser.registerType != 1 &&
                                TextUtils.isEmpty(loginUser.getMobile()) && TextUtils.isEmpty(loginUser.getEmail())) {
                            showNormToast("请先完善手机或邮箱帐号");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 5);
                            UIHelper.goInvalidateAct(AccountActivity.this, bundle);
                        }

                    }
                    break;
                case R.id.rl_email:
                    // Because && binds tighter than ||, this reads: email empty, OR the state is
                    // neither 4 nor 2. For example, an email with state 1 still opens the flow. A
                    // verified email does nothing. The type passed is 4 when the user has a
                    // password and 2 when not.
                    if (TextUtils.isEmpty(loginUser.getEmail())
                            || loginUser.verifiedState != 4 && loginUser.verifiedState != 2) {//邮箱未验证或未填写

                        if (LoginUser.hasPassword(loginUser)) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 4);
                            UIHelper.goInvalidateAct(AccountActivity.this, bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 2);
                            UIHelper.goInvalidateAct(AccountActivity.this, bundle);
                        }

                    }
                    break;

                case R.id.rl_wx:
                // If WeChat is already linked, a confirm dialog is shown whose confirm button
                // calls unbound(6). If not, authorization starts, and success lands in
                // authorizeCallback.
                if (isConnect(6)) {
                    UIHelper.showCenterDialogWithCancleCallback(AccountActivity.this, "确定解除连接？",
                            "确定", true, "取消", true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    unbound(6);
                                }
                            },null, true);

                } else {
                    // This is set before authorize so that boundCallBack, which runs only after
                    // the later bind request, knows which platform's Bound to add.
                    platformType = ThirdPlatform.PlatformType.WECHAT;
                        new ThirdPlatform.Builder(AccountActivity.this.activity)
                                .platformType(ThirdPlatform.PlatformType.WECHAT)
                                .authorizeCallback(authorizeCallback)
                                .build()
                                .authorize();
                }
                    break;
                case R.id.rl_phone:
                    // The negated test breaks out only when a mobile number is present and
                    // verifiedState is 1 or 4. Every other case opens the flow, with type 1 when
                    // the user has a password and type 3 when not.
                    if (!(TextUtils.isEmpty(loginUser.getMobile())
                            || loginUser.verifiedState != 4 && loginUser.verifiedState != 1)) {//手机号已填写且已验证
                        break;
                    }

                    if (LoginUser.hasPassword(loginUser)) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        UIHelper.goInvalidateAct(AccountActivity.this, bundle);

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 3);
                        UIHelper.goInvalidateAct(AccountActivity.this, bundle);
                    }
                    break;

                case R.id.rl_qq:
                    // Same pattern as WeChat: if QQ (code 5) is linked, confirm and then unlink;
                    // otherwise record QQ in platformType and authorize.
                    if (isConnect(5)) {
                        UIHelper.showCenterDialogWithCancleCallback(AccountActivity.this, "确定解除连接？",
                                "确定", true, "取消", true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        unbound(5);
                                    }
                                },null, true);
                    } else {
                        platformType = ThirdPlatform.PlatformType.QQ;
                        new ThirdPlatform.Builder(AccountActivity.this.activity)
                                .platformType(ThirdPlatform.PlatformType.QQ)
                                .authorizeCallback(authorizeCallback)
                                .build()
                                .authorize();
                    }

                    break;

                case R.id.rl_sina:
                    // Same pattern for Sina, code 2.
                    if (isConnect(2)) {
                        UIHelper.showCenterDialogWithCancleCallback(AccountActivity.this, "确定解除连接？",
                                "确定", true, "取消", true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        unbound(2);
                                    }
                                },null, true);

                    } else {
                        platformType = ThirdPlatform.PlatformType.SINA;
                        new ThirdPlatform.Builder(AccountActivity.this.activity)
                                .platformType(ThirdPlatform.PlatformType.SINA)
                                .authorizeCallback(authorizeCallback)
                                .build()
                                .authorize();

                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * 解除绑定
     */
    private void unbound(final int userType) {
        // Sends {"userType": n} to the unbind endpoint. If the put throws JSONException, the trace
        // is printed and the request is still sent with whatever body was built.
        RequestImp imp = new RequestImp();
        JSONObject body = new JSONObject();
        try {
            body.put("userType", userType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imp.setRequestBody(body);
        NetClient.post("v3/user/unbound", imp, new HttpDataCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // Only after the server confirms is the first matching Bound removed from the
                // local list. The cache is then saved and the labels redrawn. A null list leaves
                // everything unchanged, including the labels.
                List<Bound> platforms = loginUser.getBound();
                if (platforms == null) {
                    return;
                }
                for (int i = 0; i < platforms.size(); i ++) {
                    Bound model = platforms.get(i);
                    if (model.userType == userType) {

                        platforms.remove(i);
                        break;
                    }
                }
                upddateUser();	//更新本地用户缓存
                initPlatformStatus();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure only shows the server message; the local bound list and labels stay as
                // they were.
                showEdnToast(msg);

            }

            @Override
            public void onStart() {
                showLoadingDialog("正在解除连接");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 更新本地用户缓存
     */
    private void upddateUser() {
        // Pushes the edited loginUser into both the application's in-memory copy and the
        // "db_login_user" database entry, so they do not drift apart.
        IApplication.getInstance().updateLoginUser(loginUser);
        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).update("db_login_user", loginUser);

    }

    /**
     * Successful authorization is only the first step: the matching bound method then posts the
     * platform credentials to the server. Cancel shows the message it receives.
     */
    private ThirdPlatform.AuthorizeCallback authorizeCallback = new ThirdPlatform.AuthorizeCallback() {
        @Override
        public void onComplete(ThirdPlatform.PlatformType platformType, @Nullable Object data) {
            super.onComplete(platformType, data);
            switch (platformType) {
                case QQ:
                    boundQQ();
                    break;
                case WECHAT:
                    boundWX();
                    break;
                case SINA:
                    boundSina();
            }
        }

        @Override
        public void onCancel(ThirdPlatform.PlatformType platformType, String msg) {
            super.onCancel(platformType, msg);
            showEdnToast(msg);
        }
    };

    /**
     * 绑定qq
     */
    private void boundQQ(){
        // The request is posted only when both the cached QQ user and token exist. Otherwise
        // nothing is sent and no message is shown.
        QQUserInfo qqUser = QQUtils.getQQUser();
        QQToken qqToken = QQUtils.getTencentToken();
        if (qqUser != null && qqToken != null) {
            RequestImp imp = RequestCreator.boundQQ(qqUser, qqToken);
            NetClient.post("v3/user/bound", imp, boundCallBack);
        }
    }

    /**
     * 绑定微信
     */
    private void boundWX() {
        WXAccessTokenBean.Success token = WxTokenReader.getWxToken();
        WXUserInfo userInfo = WxTokenReader.getWxUser();
        // WeChat needs a token whose refresh token passes isRefreshTokenValidate, plus the user
        // info. Any missing piece silently skips the request.
        if (token != null && token.isRefreshTokenValidate() && userInfo != null ) {
            RequestImp imp = RequestCreator.boundWX(userInfo, token);
            NetClient.post("v3/user/bound", imp, boundCallBack);
        }
    }

    /**
     * 绑定新浪
     */
    private void boundSina() {
        // Sina needs only the cached SinaUser; a null user skips the request.
        SinaUser user = SinaUserReader.getSinaUser();
        if (user != null) {
            RequestImp imp = RequestCreator.boundSina(user);
            NetClient.post("v3/user/bound", imp, boundCallBack);
        }
    }

    /**
     * 绑定回调
     */
    HttpDataCallback boundCallBack = new HttpDataCallback() {
        @Override
        public void onSuccess(Object data) {
            List<Bound> platforms = loginUser.getBound();
            if (platforms == null) {
                // The new list is stored on loginUser so that isConnect and later saves see it,
                // rather than it being a local list that is thrown away.
                platforms = new ArrayList<Bound>();
                loginUser.bound = platforms;
            }
            switch (platformType) {
                case QQ:
                    addBound(platforms, getQQBoundInfo());
                    break;
                case WECHAT:
                    addBound(platforms, getWXBoundInfo());
                    break;
                case SINA:
                    addBound(platforms, getSinaInfo());
                    break;
                default:
                    break;
            }
            IApplication.getInstance().updateLoginUser(loginUser);
            // The new binding is written to memory and to the database before initPlatformStatus
            // redraws the labels from it.
            LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).put("db_login_user", loginUser);
            initPlatformStatus();
            showNormToast("绑定成功");

        }

        @Override
        public void onFailure(int code, String msg) {
            showEdnToast(msg);
        }

        @Override
        public void onStart() {
            showLoadingDialog("正在绑定");
        }

        @Override
        public void onFinish() {
            dismissLoadingDialog();
        }
    };

    /**
     * The Bound is filled only when both the cached QQ user and token are present; otherwise it
     * keeps its default field values. The same holds for the other two builders below.
     */
    private Bound getQQBoundInfo() {
        Bound info = new Bound();
        QQUserInfo qqUser = QQUtils.getQQUser();
        QQToken qqToken = QQUtils.getTencentToken();
        if (qqUser != null && qqToken != null) {
            info.userType = 5;
            info.outerId = qqToken.openid;
            info.accessToken = qqToken.access_token;
            info.expireTime = qqToken.expires_in;
        }
        return info;
    }

    private Bound getWXBoundInfo() {
        Bound info = new Bound();
        WXAccessTokenBean.Success token = WxTokenReader.getWxToken();
        WXUserInfo userInfo = WxTokenReader.getWxUser();
        // The same three conditions as boundWX decide whether the record is filled.
        if (token != null && token.isRefreshTokenValidate() && userInfo != null ) {
            info.userType = 6;
            info.outerId = userInfo.openid;
            info.outerName = userInfo.nickname;
            info.accessToken = token.access_token;
            info.refreshToken = token.refresh_token;
            info.expireTime = Long.valueOf(token.expires_in);
        }
        return info;
    }

    private Bound getSinaInfo() {
        Bound info = new Bound();
        SinaUser sinaUser = SinaUserReader.getSinaUser();
        if (sinaUser != null) {
            info.userType = 2;
            info.outerId = sinaUser.uid;
            info.outerName = sinaUser.nikeName;
            info.accessToken = sinaUser.access_token;
            info.refreshToken = sinaUser.refresh_token;
            info.expireTime = Long.valueOf(sinaUser.expires_in);
        }
        return info;

    }

    /**
     * Removes the first existing entry with the same userType and then appends the new one. A
     * re-bind therefore replaces the old record instead of adding a second one for that platform.
     */
    private void addBound(List<Bound> platforms, Bound bound) {
        for (int i = 0; i < platforms.size(); i ++) {
            Bound tmp = platforms.get(i);
            if (tmp.userType == bound.userType) {
                platforms.remove(i);
                break;
            }
        }
        platforms.add(bound);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
