/*
 * Runs account sign-up by email or mobile number. A tap on the register button goes through
 * validate, and then the account text picks the path. A phone number goes to the
 * "v3/user/validate" check and, on success, opens the SMS screen for a result. An email passes the
 * same check and then calls regist(null) at once. The SMS screen returns its code through
 * onActivityResult, which calls regist with it. regist posts the form, builds a LoginUser from the
 * reply, records whether the account is an email or a phone number, stores the user, updates the
 * application and leaves this screen.
 */
package com.obrinor.app.business.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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
import com.obrinor.app.model.RegistEmailBean;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册界面
 */
public class RegistActivity extends BaseToolBarActivity {

    /**
     * Request code that links the SMS screen started in isExistUser to the check in
     * onActivityResult; only a result with this code and RESULT_OK leads to regist.
     */
    private static final int REQUEST_SMS_CODE = 11;

    private AutoCompleteEmailView edtName;
    private EditText edtPasswd;
    private EditText edtNikeName;
    private Button btnRegist;
    private TextView tvLoginYD;
    private ImageView imgPwShow;
    private ImageView imgWB, imgWX, imgQQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_regist);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.getLeftView().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iToolbar.setMiddleText("注册");
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        initViews();
    }

    public void initViews() {
        edtName = (AutoCompleteEmailView) findViewById(R.id.login_edt_email);
        edtPasswd = (EditText) findViewById(R.id.login_edt_passwd);
        edtNikeName = (EditText) findViewById(R.id.login_edt_nickname);
        tvLoginYD = (TextView) findViewById(R.id.tv_login_yd);
        btnRegist = (Button) findViewById(R.id.login_btn_regist_now);
        imgPwShow = (ImageView) findViewById(R.id.login_regist_passwd_img);
        // All clickable views share onclk, which tells them apart by identity with the fields
        // assigned here, so these assignments must happen before any click can arrive.
        btnRegist.setOnClickListener(onclk);
        tvLoginYD.setOnClickListener(onclk);
        imgPwShow.setOnClickListener(onclk);
        // Typed or pasted password text passes through inputFilter, which strips Chinese
        // characters and whitespace; long press is also turned off for this field.
        edtPasswd.setFilters(new InputFilter[]{inputFilter});
        edtPasswd.setLongClickable(false);
        imgQQ = (ImageView) findViewById(R.id.imgv_qq);
        imgWX = (ImageView) findViewById(R.id.imgv_weixin);
        imgWB = (ImageView) findViewById(R.id.imgv_weibo);
        imgQQ.setOnClickListener(onclk);
        imgWX.setOnClickListener(onclk);
        imgWB.setOnClickListener(onclk);
        // Wires the keyboard's "next" action so focus moves from the account to the nickname to
        // the password.
        setSoftEnter();
    }

    /**
     * 注册
     *
     * @param validateCode 邮箱注册不需要验证码，则该项传NULL
     */
    private void regist(final String validateCode) {
        // Sends the nickname, account and password together with validateCode; isExistUser passes
        // null only on the email path, and the leading 1 is passed as it stands.
        RequestImp request = RequestCreator.regist(1, edtNikeName.getText().toString(), edtName.getText().toString(), edtPasswd.getText().toString(), validateCode);
        NetClient.post("v3/user/register", request, RegistEmailBean.class, new HttpDataCallback<RegistEmailBean>() {
            @Override
            public void onSuccess(RegistEmailBean data) {
                showEdnToast("注册成功");

                // A fresh LoginUser is filled from the reply; sex starts at -1 and is not taken
                // from the reply.
                LoginUser user = new LoginUser();
                user.state = data.state;
                user.authCode = data.authCode;
                user.setUname(data.uname);
                user.nickname = data.nickname;
                user.sex = -1;
                // A null code means the email path, so the account text is saved as email with
                // verifiedState 0; an SMS code saves it as mobile with verifiedState 1, and both
                // paths set registerType to 1.
                updateVerifiedState(validateCode == null, user);

                // Stores the user under the key "db_login_user" in the database-backed local
                // store, then makes it the application's current login user before navigating on.
                LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).put("db_login_user", user);
                IApplication.getInstance().updateLoginUser(user);
                UIHelper.loginGoTo(RegistActivity.this, user);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                showEdnToast(msg);
            }

            @Override
            public void onStart() {
                showLoadingDialog("正在注册");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 验证输入的正确性
     *
     * @return boolean 正确为true，错误为false
     */
    private boolean validate() {
        // flag stays false unless every check passes; the first check that fails shows its toast,
        // and the rest are skipped.
        boolean flag = false;
        if (TextUtils.isEmpty(edtNikeName.getText()) || TextUtils.isEmpty(edtPasswd.getText()) || TextUtils.isEmpty
                (edtName.getText())) {
            showEdnToast("请输入用户名昵称和密码");
        } else {
            String nickName = edtNikeName.getText().toString();
            // Nickname length, in StringUtils.countLength units, must lie between 4 and 14
            // inclusive; a count of 3 fails as too short and 15 fails as too long.
            int nickLength = StringUtils.countLength(nickName);
            if (nickLength < 4) {
                showNormToast("昵称太短，不能小于2个汉字");
            } else if (nickLength > 14) {
                showNormToast("昵称太长，不能大于7个汉字");
            } else if (StringUtils.isDigital(nickName)) {
                showNormToast("昵称不能为纯数字");
            } else if (!StringUtils.checkValidity(nickName)) {
                showNormToast("昵称只允许汉字、英文字母、数字、中划线、下划线");
                //TODO 添加敏感词汇过滤
            } else {
                String pwdStr = edtPasswd.getText().toString();
                // Password length, measured the same way, must be 6 to 16 inclusive; a count of 5
                // or 17 fails.
                int pwdLength = StringUtils.countLength(pwdStr);
                if (pwdLength < 6 || pwdLength > 16) {
                    showNormToast("请输入6-16位密码");
                } else {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * 验证该用户是否已经注册
     *
     * @param isPhone 是否为手机号码
     */
    private void isExistUser(final boolean isPhone) {
        // Asks the server whether this nickname and account may register; a failure shows the
        // server message and ends the flow there.
        RequestImp request = RequestCreator.validateRegist(edtNikeName.getText().toString(), edtName.getText().toString());
        NetClient.post("v3/user/validate", request, String.class, new HttpDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                //去下一页
                Bundle bundle = new Bundle();
                bundle.putString("nikeName", edtNikeName.getText().toString());
                bundle.putString("userName", edtName.getText().toString());
                bundle.putString("passwd", edtPasswd.getText().toString());
                if (isPhone) {
                    UIHelper.goSmsValidateAty(RegistActivity.this, bundle, REQUEST_SMS_CODE);
                } else {
                    regist(null);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showEdnToast(msg);
            }

            @Override
            public void onStart() {
                showLoadingDialog("正在注册");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 点击事件集合
     */
    private View.OnClickListener onclk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // intent stays null for the register and show-password views, so only the login link
            // and the three third-party icons start an activity at the end.
            Intent intent = null;
            if (v == btnRegist) {
                if (validate()) {
                    // The phone format is tested before the email format; text that matches
                    // neither is rejected even though validate has already passed.
                    if (StringUtils.regexCheckPhone(edtName.getText().toString())) {
                        isExistUser(true);
                    } else if (StringUtils.regexCheckMail(edtName.getText().toString())) {
                        isExistUser(false);
                    } else {
                        showEdnToast("请检查你输入的帐号是否合法");
                    }
                }
            }
            if (v == tvLoginYD) {
                intent = new Intent(RegistActivity.this, LoginActivity.class);
            }
            if (v == imgPwShow) {
                // 129 is the value the else branch sets, TYPE_CLASS_TEXT (1) combined with
                // TYPE_TEXT_VARIATION_PASSWORD (128), so a masked field switches to visible and
                // any other type switches back to masked.
                if (edtPasswd.getInputType() == 129) {
                    imgPwShow.setImageResource(R.mipmap.login_pw_show);
                    edtPasswd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    imgPwShow.setImageResource(R.mipmap.login_pw_hidden);
                    edtPasswd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // After the type change the caret is placed after the last character, for example
                // at index 8 for an 8-character password.
                String pwd = edtPasswd.getText().toString();
                edtPasswd.setSelection(pwd.length());
            }
            if (v == imgWB) {
                // Each third-party icon opens LoginThirdActivity with the matching THIRD_TYPE
                // extra.
                intent = new Intent(RegistActivity.this, LoginThirdActivity.class);
                intent.putExtra(LoginThirdActivity.THIRD_TYPE, LoginThirdActivity.THIRD_TYPE_SINAWB);
            }
            if (v == imgWX) {
                intent = new Intent(RegistActivity.this, LoginThirdActivity.class);
                intent.putExtra(LoginThirdActivity.THIRD_TYPE, LoginThirdActivity.THIRD_TYPE_WEIXIN);
            }
            if (v == imgQQ) {
                intent = new Intent(RegistActivity.this, LoginThirdActivity.class);
                intent.putExtra(LoginThirdActivity.THIRD_TYPE, LoginThirdActivity.THIRD_TYPE_QQ);
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    /**
     * Returns the inserted text with every character in U+4E00 to U+9FA5 removed, then whitespace,
     * tabs, carriage returns and newlines removed; for example, pasting "ab 密码1" yields "ab1". The
     * cleaned text always replaces the input, even when nothing was removed.
     */
    InputFilter inputFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String regEx = "[\u4e00-\u9fa5]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(source);
            CharSequence sub = m.replaceAll("");
            regEx = "\\s*|\t|\r|\n";
            p = Pattern.compile(regEx);
            m = p.matcher(sub);
            sub = m.replaceAll("");
            return sub;
        }
    };

    //判断昵称合法性
    private boolean checkNickName(CharSequence nickName) {
        // Deletes characters in U+4E00 to U+9FA5, then deletes what remains only if it is wholly
        // ASCII letters and digits, and returns true when nothing is left. "张三abc" becomes "abc"
        // and then "", giving true, while "张a_" leaves "a_" and gives false; an empty name gives
        // true.
        String regEx = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(nickName);
        nickName = m.replaceAll("");

        String regEx1 = "^[A-Za-z0-9]+$";
        p = Pattern.compile(regEx1);
        m = p.matcher(nickName);
        nickName = m.replaceAll("");
        return nickName.length() <= 0;
    }

    /**
     * 按注册方式记录邮箱或手机号及验证状态
     */
    private void updateVerifiedState(boolean isEmail, LoginUser loginUser) {
        if (isEmail) {
            loginUser.verifiedState = 0;
            loginUser.email = edtName.getText().toString();
        } else {
            loginUser.verifiedState = 1;
            loginUser.mobile = edtName.getText().toString();
        }
        loginUser.registerType = 1;
    }

    /**
     * 软键盘回车事件监听
     */
    private void setSoftEnter() {
        // Only IME_ACTION_NEXT is handled; any other action returns false and falls back to the
        // keyboard's default behaviour, and the password field gets no listener at all.
        edtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    edtNikeName.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
        edtNikeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    edtPasswd.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled SMS screen, or any other request code, leaves the form as it is, and nothing
        // is sent.
        if (requestCode == REQUEST_SMS_CODE && resultCode == RESULT_OK) {
            // The returned code goes to regist, which treats a non-null code as the phone path
            // when saving the user.
            String validateCode = data.getStringExtra(SmsValidateActivity.SMSVALIDAT_RESULT);
            regist(validateCode);
        }
    }
}
