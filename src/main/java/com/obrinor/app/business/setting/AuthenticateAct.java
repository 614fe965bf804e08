/*
 * Verifies the user's current password or collects a new email or phone number, depending on the
 * integer "type" extra read in onIntent. Types 1, 4 and 5 send the password to v3/user/checkPower
 * and, on success, open the update-password screen or a bind/validate screen. Types 2 and 3 check
 * the format, and the new-password pair when it is shown, then ask v3/user/exist whether the name
 * is taken. They move on to validation only when that call fails. The static pwd field carries the
 * password into the next screen.
 */
package com.obrinor.app.business.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.view.RichTextView;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.Logger;
import com.obrinor.app.utils.StringUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份验证
 */
public class AuthenticateAct extends BaseToolBarActivity {

    TextView tvTipTop;//验证身份页顶部的提示信息
    TextView btnIndicate;// 绑定信息按钮
    EditText etInput;//输入框
    RichTextView tvTipBottom;// 提示信息

    /**
     * The new-password rows. setPWInputView alone sets their visibility, and later code treats
     * llInputPw2 being VISIBLE as the sign that checkPwd must pass.
     */
    LinearLayout llInputPw1, llInputPw2;
    EditText etInputPw1, etInputPw2;
    View line1, line2;

    /**
     * Stays -1 when the intent has no "type" extra. No branch matches -1, so the title, hints and
     * click handling are left unchanged.
     */
    int opType;// 判断来自哪页面或什么操作的标示符

    /**
     * Static, so its value outlives this activity instance. It holds either the raw password
     * accepted by checkPower or the new password typed into etInputPw1, and it is passed as the
     * last argument to goEmailValidate.
     */
    static String pwd = "";

    /**
     * 密码过滤器 去除空白字符 限制中文输入
     */
    InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Covers the CJK ideograph range U+4E00 to U+9FA5. Each match is removed before
            // whitespace is stripped.
            String regEx = "[\u4e00-\u9fa5]";
            Pattern p1 = Pattern.compile(regEx);
            CharSequence result1 = p1.matcher(source).replaceAll("");
            Pattern p2 = Pattern
                    .compile("\\s*|\t|\r|\n");
            return p2.matcher(result1).replaceAll("");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_authenticate);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        // Must be set before onInitToolBar and onInitViews run, because both branch on opType.
        opType = intent.getIntExtra("type", -1);
    }

    @Override
    protected void onInitToolBar(IToolbar toolbar) {
        super.onInitToolBar(toolbar);
        // Types 1, 4 and 5 share one title. 2 and 3 get entry titles, and any other value keeps
        // the toolbar's default.
        if (opType == 4 || opType == 1) {
            toolbar.setMiddleText("身份验证");
        } else if (opType == 2) {
            toolbar.setMiddleText("邮箱输入");
        } else if (opType == 3) {
            toolbar.setMiddleText("手机输入");
        } else if (opType == 5) {
            toolbar.setMiddleText("身份验证");
        }
        toolbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onInitViews() {
        super.onInitViews();

        tvTipTop = (TextView) findViewById(R.id.tv_tip);
        btnIndicate = (TextView) findViewById(R.id.btn_indicate);
        etInput = (EditText) findViewById(R.id.et_input);
        tvTipBottom = (RichTextView) findViewById(R.id.tv_tip_bootom);

        llInputPw1 = (LinearLayout) findViewById(R.id.ll_input_pw1);
        llInputPw2 = (LinearLayout) findViewById(R.id.ll_input_pw2);

        etInputPw1 = (EditText) findViewById(R.id.et_input_pw1);
        etInputPw2 = (EditText) findViewById(R.id.et_input_pw2);
        // setFilters replaces the whole filter array, so any filters declared in the layout for
        // these fields no longer apply.
        etInputPw2.setFilters(new InputFilter[]{inputFilter});
        etInputPw1.setFilters(new InputFilter[]{inputFilter});
        // Turns off the long-press menu on both new-password fields. Pasted text would still pass
        // through inputFilter.
        etInputPw1.setLongClickable(false);
        etInputPw2.setLongClickable(false);
        etInputPw1.setInputType(129);
        etInputPw2.setInputType(129);

        line1 = findViewById(R.id.v_line1);

        line2 = findViewById(R.id.v_line2);

        // Needs the row and line views found above. It reads the loginUser field inherited from
        // the base class, since this class does not assign it before this point.
        setPWInputView();

        // Types 1, 4 and 5 reuse the single input as a password box and show both tips. Email and
        // phone entry hide the tips.
        if (opType == 4 || opType == 1) {
            etInput.setHint("密码");
            etInput.setInputType(129);
            btnIndicate.setText("验证身份");
            tvTipBottom.setVisibility(View.VISIBLE);
            tvTipTop.setVisibility(View.VISIBLE);
        } else if (opType == 2) {
            etInput.setHint("请输入邮箱");
            btnIndicate.setText("下一步");
            tvTipBottom.setVisibility(View.GONE);
            tvTipTop.setVisibility(View.GONE);
        } else if (opType == 3) {
            etInput.setHint("请输入手机号");
            btnIndicate.setText("下一步");
            tvTipBottom.setVisibility(View.GONE);
            tvTipTop.setVisibility(View.GONE);
        } else if (opType == 5) {
            etInput.setHint("密码");
            etInput.setInputType(129);
            btnIndicate.setText("验证身份");
            tvTipBottom.setVisibility(View.VISIBLE);
            tvTipTop.setVisibility(View.VISIBLE);
        }

        // Set for every type, even though types 2 and 3 keep the tip hidden.
        tvTipBottom.setRichText("验证身份遇到问题？请私信@示例账号 联系管理员");

        btnIndicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 4 and 1 pass this text, even when empty, straight to checkPower. Type 5
                // first requires it to be non-empty.
                final String inputPassword = etInput.getText().toString();
                if (opType == 4) {
                    checkPower(inputPassword);
                } else if (opType == 1) {
                    checkPower(inputPassword);
                } else if (opType == 2) {
                    // An empty value or one rejected by validateEmail shows a toast and stops.
                    // Only a valid address falls through to the password check.
                    if (TextUtils.isEmpty(etInput.getText())) {
                        showNormToast("邮箱不能为空");
                        return;
                    } else if (validateEmail(etInput.getText().toString())) {

                    } else {
                        showNormToast("您输入的邮箱格式不对");
                        return;
                    }

                    // The password pair is checked and saved into pwd only when the rows are
                    // shown, meaning the user has no password yet. Otherwise pwd keeps any earlier
                    // value.
                    if (llInputPw2.getVisibility() == View.VISIBLE) {
                        if (!checkPwd()) {
                            return;
                        }
                        // 如果需要设置密码 才会保存 ,然后提交绑定
                        pwd = etInputPw1.getText().toString();
                    }
                    // isEmail true tells checkExist which toast to show and which flags to pass to
                    // goEmailValidate.
                    checkExist(etInput.getText().toString(), true);
                } else if (opType == 3) {
                    if (TextUtils.isEmpty(etInput.getText())) {
                        showNormToast("手机号不能为空");
                        return;
                    } else if (validatePhone(etInput.getText().toString())) {

                    } else {
                        showNormToast("您输入的手机号格式不对");
                        return;
                    }

                    if (llInputPw2.getVisibility() == View.VISIBLE) {
                        if (!checkPwd()) {
                            return;
                        }
                        // 如果需要设置密码 才会保存 ,然后提交绑定
                        pwd = etInputPw1.getText().toString();
                    }
                    // Same flow as email, but with isEmail false.
                    checkExist(etInput.getText().toString(), false);
                } else if (opType == 5) {//修改密码界面的调用
                    if (TextUtils.isEmpty(etInput.getText())) {
                        showNormToast("密码不能为空");
                    } else if (TextUtils.isEmpty(etInput.getText())) {
                        showNormToast("密码不能为空");
                    } else {
                        checkPower(etInput.getText().toString());
                    }
                }
            }
        });
    }

    /**
     * 邮箱合法性验证
     *
     * @param email
     * @return
     */
    private boolean validateEmail(String email) {
        boolean flag = false;
        try {
            String check = "^[-|_.a-z0-9A-Z]*[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 手机合法性验证
     *
     * @param phone
     * @return
     */
    private boolean validatePhone(String phone) {
        boolean flag = false;
        try {
            // Because matches() needs the whole string, each alternative must cover all input.
            // "13800138000" passes as 1, a digit from 3 to 9, then nine digits. "010-12345678" and
            // "0755-1234567" pass as area code plus number. "12345678901" fails on its second
            // digit.
            Pattern regex = Pattern.compile("^((1[3-9][0-9])\\d{8})|(0\\d{2}-\\d{8})|(0\\d{3}-\\d{7})$");
            Matcher matcher = regex.matcher(phone);
            flag = matcher.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Sends the value returned by StringUtils.get32MD5Caps under key "passwd", not the raw text.
     * The raw text is still kept for pwd and for the next screens.
     */
    private void checkPower(final String passwd) {
        RequestImp imp = new RequestImp();
        JSONObject body = new JSONObject();
        try {
            body.put("passwd", StringUtils.get32MD5Caps(passwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imp.setRequestBody(body);
        // The reply is read as a Map, and its numeric "state" is cast to Double before conversion.
        // Only -1, -2 and 1 have handling. Any other state shows nothing.
        NetClient.post("v3/user/checkPower", imp, Map.class,
                new HttpDataCallback<Map>() {

                    @Override
                    public void onStart() {
                        showLoadingDialog("正在验证");
                    }

                    @Override
                    public void onSuccess(Map data) {
                        Double restCode = (Double) data.get("state");
                        int result = restCode.intValue();
                        if (result == -1) {// 密码不正确
                            showNormToast("输入的密码错误");
                        } else if (result == -2) {// 密码尝试太频密
                            showNormToast("输入太频繁了");
                        } else if (result == 1) {// 密码输入正确
                            // Stores the transformed value under "sp_pwd" and the raw password in
                            // pwd. Both happen before routing, so every branch below sees them.
                            savePwd(StringUtils.get32MD5Caps(passwd));
                            pwd = passwd;
                            Logger.d("wyl", "保存的密码");

                            // Type 5 hands the raw password to the update-password screen. Types 1
                            // and 4 continue to binding.
                            if (opType == 5) {
                                UIHelper.goUpdatePassword(AuthenticateAct.this,passwd);
                            } else if (opType == 1) {// 绑定手机
                                // Re-reads the login user from the application before looking at
                                // its mobile. A known number goes to validation with flags 1, 1.
                                // Without one, goInvalidateAct gets type 3, the value this class
                                // uses for phone entry.
                                loginUser = IApplication.getInstance().getLoginUser();
                                /** 如果没有设置密码的话 , 这里可以输入密码 */
                                if (llInputPw2.getVisibility() == View.VISIBLE) {
                                    if (!checkPwd()) {
                                        return;
                                    } else {
                                        // 如果需要设置密码 才会保存 ,然后提交绑定
                                        pwd = etInputPw1.getText().toString();
                                    }
                                }

                                /**
                                 * 如果手机已经存在， 就让其绑定手机号 否则让其填写手机号
                                 */
                                if (!TextUtils.isEmpty(loginUser.getMobile())) {

                                    // 跳入绑定页面
                                    UIHelper.goEmailValidate(AuthenticateAct.this,
                                            loginUser.getMobile(), 1, 1, pwd);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 3);
                                    UIHelper.goInvalidateAct(AuthenticateAct.this, bundle);
                                }
                            } else if (opType == 4) { // 绑定邮箱
                                // Mirrors the phone branch using the email. A known address goes
                                // to validation with flags 1, 4. Otherwise type 2, email entry, is
                                // passed on.
                                loginUser = IApplication.getInstance().getLoginUser();

                                if (!TextUtils.isEmpty(loginUser.getEmail())) {
                                    if (llInputPw2.getVisibility() == View.VISIBLE) {
                                        if (!checkPwd()) {
                                            return;
                                        } else {
                                            // 如果需要设置密码 才会保存 ,然后提交绑定
                                            pwd = etInputPw1.getText().toString();
                                        }
                                    }

                                    if (!TextUtils.isEmpty(loginUser.getEmail())) {
                                        UIHelper.goEmailValidate(AuthenticateAct.this,
                                                loginUser.getEmail(), 1, 4, pwd);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("type", 2);
                                        UIHelper.goInvalidateAct(AuthenticateAct.this, bundle);
                                    }
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 2);
                                    UIHelper.goInvalidateAct(AuthenticateAct.this, bundle);
                                }
                            }
                        }
                    }

                    // Shows the message supplied with the failure as it is.
                    @Override
                    public void onFailure(int code, String msg) {
                        AuthenticateAct.this.showEdnToast(msg);
                    }

                    // Closes the dialog opened in onStart, whatever the outcome.
                    @Override
                    public void onFinish() {
                        AuthenticateAct.this.dismissLoadingDialog();
                    }
                });
    }

    /**
     * 验证身份后保存密码
     *
     * @param md5pwd
     */
    private void savePwd(String md5pwd) {
        // An empty value is never written, so an existing "sp_pwd" entry is kept.
        if (!TextUtils.isEmpty(md5pwd)) {
            LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("sp_pwd", md5pwd);
        }
    }

    /**
     * 没有密码显示设置密码
     */
    private void setPWInputView() {
        // The pair of rows and both divider lines appear only for email or phone entry by a user
        // that LoginUser.hasPassword reports as having no password. In every other case all four
        // views are hidden.
        if (opType == 2 || opType == 3) {
            if (!LoginUser.hasPassword(loginUser)) {
                llInputPw1.setVisibility(View.VISIBLE);
                llInputPw2.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                line1.setVisibility(View.VISIBLE);
            } else {
                llInputPw1.setVisibility(View.GONE);
                llInputPw2.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
        } else {
            llInputPw1.setVisibility(View.GONE);
            llInputPw2.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }
    }

    /**
     * 判断密码是否合法
     *
     * @return
     */
    private boolean checkPwd() {
        // Checks run in order: empty, mismatch, then length. The first failure shows its toast and
        // returns false. The length comes from StringUtils.countLength on the first field, and the
        // limit is inclusive: 6 or 16 passes, while 5 or 17 is rejected.
        int length = StringUtils.countLength(etInputPw1.getText().toString());
        if (TextUtils.isEmpty(etInputPw2.getText().toString()) || TextUtils.isEmpty(etInputPw1.getText().toString())) {
            showNormToast("请输入密码");
            return false;
        } else if (!etInputPw2.getText().toString().equals(etInputPw1.getText().toString())) {// 两次密码不一致
            showNormToast("两次输入的密码不一致");
            return false;
        } else if (length < 6 || length > 16) {// 长度不符合要求
            showNormToast("请输入6-16位密码");
            return false;
        }

        return true;
    }

    /**
     * 验证邮箱或者手机是否已被注册, 如果没有就跳转到相关的验证页面
     *
     * @param name    邮箱或者手机号
     * @param isEmail 是否是邮箱 true就是邮箱 false就是手机号
     */
    private void checkExist(final String name, final boolean isEmail) {
        // The callback treats success as "name is taken" and stops with a toast. Any failure,
        // whatever its code, opens goEmailValidate with the text currently in etInput (not the
        // name argument) and with pwd.
        RequestImp imp = new RequestImp();
        JSONObject body = new JSONObject();
        try {
            body.put("userName", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imp.setRequestBody(body);
        NetClient.post("v3/user/exist", imp, new HttpDataCallback() {

            @Override
            public void onStart() {
                // Shows the loading dialog with an empty message. onFinish closes it.
                showLoadingDialog("");
            }

            @Override
            public void onSuccess(Object data) {
                if (isEmail) {
                    showNormToast("邮箱已被注册");
                } else {
                    showNormToast("手机号已被注册");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isEmail) {
                    // Flags 1, 4 for email and 1, 1 for phone match those used after a successful
                    // checkPower for types 4 and 1.
                    UIHelper.goEmailValidate(AuthenticateAct.this, etInput.getText().toString(),
                            1, 4, pwd);
                } else {
                    UIHelper.goEmailValidate(AuthenticateAct.this, etInput.getText().toString(),
                            1, 1, pwd);
                }
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

        });
    }
}
