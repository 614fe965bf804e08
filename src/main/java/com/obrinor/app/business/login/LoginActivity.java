/*
 * Login screen that checks the account name and a 6 to 16 character password, posts them to the
 * login endpoint, and on success stores the returned LoginUser in the DB-backed local store,
 * updates the application's current user and lets UIHelper.loginGoTo navigate. One shared click
 * listener handles the login button, the register and forgot-password links, three third-party
 * login icons and the password clear button. Keyboard editor actions move focus from the name to
 * the password field and submit from the password field.
 */
package com.obrinor.app.business.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.view.AutoCompleteEmailView;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseToolBarActivity {

    private AutoCompleteEmailView edtName;
    private EditText edtPassw;
    private Button btnLogin;
    private TextView tv_regist;
    private TextView tv_forget;
    private ImageView imgQQ;
    private ImageView imgWX;
    private ImageView imgWB;
    private FrameLayout flDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_login);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iToolbar.setMiddleText("登录");
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        initViews();
    }

    /**
     * Binds the views, attaches the shared click listener and editor actions, and watches the
     * password field to drive the clear button.
     */
    public void initViews() {
        edtName = (AutoCompleteEmailView) findViewById(R.id.login_edt_email);
        edtPassw = (EditText) findViewById(R.id.login_edt_passwd);
        btnLogin = (Button) findViewById(R.id.btn_login_now);
        tv_regist = (TextView) findViewById(R.id.tv_left_regist);
        tv_forget = (TextView) findViewById(R.id.tv_right_forget);
        imgQQ = (ImageView) findViewById(R.id.imgv_qq);
        imgWX = (ImageView) findViewById(R.id.imgv_weixin);
        imgWB = (ImageView) findViewById(R.id.imgv_weibo);
        flDelete = (FrameLayout) findViewById(R.id.fl_delete);
        imgQQ.setOnClickListener(onclk);
        imgWX.setOnClickListener(onclk);
        imgWB.setOnClickListener(onclk);
        btnLogin.setOnClickListener(onclk);
        tv_forget.setOnClickListener(onclk);
        tv_regist.setOnClickListener(onclk);
        flDelete.setOnClickListener(onclk);
        setInputEditTextListener();
        edtPassw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the password has text; tapping it sets ""
                // and this hides it again.
                if (TextUtils.isEmpty(s)) {
                    flDelete.setVisibility(View.GONE);
                } else {
                    flDelete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Compares the clicked view by identity; branches other than login and forgot only build an
     * Intent, which the single startActivity call at the end launches.
     */
    private View.OnClickListener onclk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            if (v == btnLogin) {
                // Login returns no Intent, so nothing is started at the end of this branch.
                loginObrinor();
            }
            // Not started here; since tv_regist is not tv_forget, the else branch below launches
            // this Intent.
            if (v == tv_regist) {
                intent = new Intent(LoginActivity.this, RegistActivity.class);
            }
            if (v == tv_forget) {
                // Logs the analytics event and starts ForgetPasswActivity at once with source 3
                // and no type; the else branch is skipped so it is not launched twice.
                MobclickAgent.onEvent(LoginActivity.this, "forget_password");
                intent = new Intent(LoginActivity.this, ForgetPasswActivity.class);
                intent.putExtra("source", 3);
                startActivity(intent);
            } else {
                if (v == imgWB) {
                    // Each third-party icon opens LoginThirdActivity with its own THIRD_TYPE
                    // constant and type 1.
                    intent = new Intent(LoginActivity.this, LoginThirdActivity.class);
                    intent.putExtra(LoginThirdActivity.THIRD_TYPE, LoginThirdActivity.THIRD_TYPE_SINAWB);
                    intent.putExtra("type", 1);
                }
                if (v == imgWX) {
                    intent = new Intent(LoginActivity.this, LoginThirdActivity.class);
                    intent.putExtra(LoginThirdActivity.THIRD_TYPE, LoginThirdActivity.THIRD_TYPE_WEIXIN);
                    intent.putExtra("type", 1);
                }
                if (v == imgQQ) {
                    intent = new Intent(LoginActivity.this, LoginThirdActivity.class);
                    intent.putExtra(LoginThirdActivity.THIRD_TYPE, LoginThirdActivity.THIRD_TYPE_QQ);
                    intent.putExtra("type", 1);
                }
                if (v == flDelete) {
                    edtPassw.setText("");
                }

                // Intent stays null for the login button and the clear button.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }
    };


    /**
     * Checks run in order (empty name, empty password, length) and only the first failure gives a
     * toast; for example a 5-character password gets the length message through showNormToast,
     * unlike the other two.
     */
    private boolean validate() {
        boolean isVaild = true;
        int length = edtPassw.getText().toString().length();
        if (TextUtils.isEmpty(edtName.getText())) {
            isVaild = false;
            showEdnToast("请输入用户名");
        } else if (TextUtils.isEmpty(edtPassw.getText())) {
            isVaild = false;
            showEdnToast("请输入密码");
        } else if (length > 16 || length < 6) {
            isVaild = false;
            showNormToast("请输入6-16位密码");
        }
        return isVaild;
    }

    /**
     * Does nothing when validate fails, so no request and no loading dialog.
     */
    private void loginObrinor() {
        if (validate()) {
            RequestImp req = RequestCreator.login(edtName.getText().toString(), edtPassw.getText().toString());
            NetClient.post("v3/user/login", req, LoginUser.class, new HttpDataCallback<LoginUser>() {
                @Override
                public void onSuccess(LoginUser data) {
                    // A null result stores nothing and does not navigate; onFinish still dismisses
                    // the dialog.
                    if (data != null) {
                        // The user is saved under "db_login_user" before the application state is
                        // updated and navigation happens.
                        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).put("db_login_user", data);
                        IApplication.getInstance().updateLoginUser(data);
                        UIHelper.loginGoTo(LoginActivity.this, data);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    showEdnToast(msg);
                }

                @Override
                public void onStart() {
                    showLoadingDialog("正在登录");
                }

                @Override
                public void onFinish() {
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Returning true only for the handled action lets every other editor action fall through to
     * default handling; DONE goes through loginObrinor, so it gets the same validation as the
     * button.
     */
    private void setInputEditTextListener() {
        //输入完成后跳转
        edtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    edtPassw.requestFocus();
                    flag = true;
                }
                return flag;
            }
        });
        edtPassw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginObrinor();
                    flag = true;
                }
                return flag;
            }
        });
        // Disabling long click on the password stops the text-selection menu, matching the
        // password fields in ForgetPasswActivity.
        edtPassw.setLongClickable(false);
    }
}
