/*
 * Completes registration for a user who arrived through third-party login by asking for a
 * nickname. onIntent takes the LoginUser from the "data" extra, and initPreParams fills the
 * nickname field from it. The register button runs validate and then registThird. A successful
 * reply updates that same LoginUser's state and nickname, stores it, sets it as the application's
 * login user and moves on through UIHelper.loginGoTo. Because registThird writes into user, the
 * screen depends on the "data" extra having been supplied.
 */
package com.obrinor.app.business.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.thirdplatform.WXUtils;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.RegistThirdBean;
import com.obrinor.app.model.WXAccessTokenBean;
import com.obrinor.app.model.WXUserInfo;
import com.obrinor.app.model.WxTokenReader;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class RegistThirdActivity extends BaseToolBarActivity {

    private EditText edtNikeName;
    private Button btnRegist;
    private TextView tvLoginYD;
    private TextView tvHint;

    private int loginType = 0;
    private WXAccessTokenBean.Success wxAccToken = null;
    private WXUserInfo wxUser = null;
    /**
     * Set only from the "data" extra in onIntent; the success handler in registThird writes into
     * it.
     */
    private LoginUser user = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_regist_third);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        if (intent != null) {
            user = (LoginUser) intent.getSerializableExtra("data");
        }
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.setMiddleText("注册");
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        initViews();
        initPreParams();
    }

    public void initViews() {
        edtNikeName = (EditText) findViewById(R.id.registthird_edt_name);
        tvLoginYD = (TextView) findViewById(R.id.tv_login_yd);
        btnRegist = (Button) findViewById(R.id.login_btn_regist_now);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        btnRegist.setOnClickListener(onclk);
        tvLoginYD.setOnClickListener(onclk);
        tvHint.setText("正在注册益动帐号，请完善您的昵称");
    }

    private void initPreParams() {
        // With no extra, the field stays empty for the user to fill in; otherwise the caret goes
        // after the prefilled nickname, whose length is read, so it must not be null.
        if (user != null) {
            edtNikeName.setText(user.nickname);
            edtNikeName.setSelection(user.nickname.length());
        }
    }

    private void initWxParams() {
        // Reads the stored WeChat token and fetches the profile with its openid and access token,
        // then parses the JSON into WXUserInfo, stores it and shows its nickname; a parse or
        // storage error is caught and leaves the field unchanged.
        wxAccToken = WxTokenReader.getWxToken();
        WXUtils.getWxUserInfo(wxAccToken.openid, wxAccToken.access_token, new DefHttpDataCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    Gson gson = new Gson();
                    wxUser = gson.fromJson(data, new TypeToken<WXUserInfo>() {
                    }.getType());
                    WxTokenReader.writeWxUser(wxUser);
                    edtNikeName.setText(wxUser.nickname);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }
        });
    }

    private void registThird() {
        // Only the typed nickname is posted; the reply supplies the new state.
        RequestImp request = RequestCreator.loginThird(edtNikeName.getText().toString());
        NetClient.post("v3/user/activeAccount", request, RegistThirdBean.class, new HttpDataCallback<RegistThirdBean>() {
            @Override
            public void onSuccess(RegistThirdBean data) {
                user.state = data.state;
                // The nickname kept locally is the typed text, not a value from the reply.
                user.nickname = edtNikeName.getText().toString();
                LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).put("db_login_user", user);
                IApplication.getInstance().updateLoginUser(user);
                showEdnToast("注册成功");
                UIHelper.loginGoTo(RegistThirdActivity.this, user);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                showEdnToast(msg);
            }

            @Override
            public void onStart() {
                showLoadingDialog("正在提交昵称信息");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    private boolean validate() {
        // Accepts a nickname that is non-empty and passes StringUtils.checkValidity; unlike the
        // email/phone form, there is no length check here.
        boolean flag = false;
        if (TextUtils.isEmpty(edtNikeName.getText())) {
            showEdnToast("昵称不能为空");
        } else if (!StringUtils.checkValidity(edtNikeName.getText().toString())) {
            showEdnToast("昵称不合法");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 点击事件集合
     */
    private View.OnClickListener onclk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            // A failed validation returns before any request is made; otherwise the loading dialog
            // is shown and registThird posts, and its onStart shows the dialog again while
            // onFinish dismisses it.
            if (v == btnRegist) {
                if (!validate()) {
                    return;
                }
                showLoadingDialog("正在提交昵称信息");
                registThird();
            }
            // The login link is the only view here that starts an activity.
            if (v == tvLoginYD) {
                intent = new Intent(RegistThirdActivity.this, LoginActivity.class);
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    };
}
