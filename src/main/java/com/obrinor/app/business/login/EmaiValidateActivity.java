/*
 * Collects a six-digit code sent by SMS or email to strUserName and checks it with the server. The
 * toolbar title, the hint and the send path depend on source and opType, which onIntent reads from
 * the intent extras. View setup sends a code at once; a successful send starts a 60-second
 * countdown on the resend button. Separately, resend taps are gated by a 60-second window kept in
 * shared preferences, so the gate survives restarts. On a successful check, source 1 updates the
 * login user's verification state and opens the account screen; any other source returns the code
 * as the activity result.
 */
package com.obrinor.app.business.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.setting.AccountActivity;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号验证
 *
 */
public class EmaiValidateActivity extends BaseToolBarActivity {
    /**
     * 1 selects SMS; any other value selects email in initViewsState, the resend handler and
     * check.
     */
    private int opType;
    private EditText edtSms;
    private Button btnSendSms;
    private Button btnNext;
    private TextView tv_hint;
    private CountDownTimer countDownTimer;
    private SharedPreferences sharePreferValidateTime = null;
    private final String VALIDATESPNAME = "validatefileemail";

    private String strUserName = "";
    private int source;// 来源
    /**
     * Can be absent; check then falls back to the password stored in shared preferences.
     */
    private String pwd;//密码,验证码时没有

    private String validateCode = "";// 验证码

    /**
     * Zero means no send time was saved in this session, so the send-failure callbacks leave the
     * stored time alone.
     */
    private long lastSendTime = 0;// 最后发送短信的时间

    private TimerTask smsTimerTask = null;
    private Timer smsTimer = new Timer();

    /**
     * Result extra key under which the verified code is returned to the caller.
     */
    public static final String EMAILEVALIDAT_RESULT = "emailresult";// 邮箱验证结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_validate);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        strUserName = intent.getStringExtra("userName");
        source = intent.getIntExtra("source", -1);
        opType = intent.getIntExtra("type", -1);
        pwd = intent.getStringExtra("pwd");// 有些跳转页面带过来了
    }

    @Override
    protected void onInitToolBar(IToolbar toolBar) {
        super.onInitToolBar(toolBar);
        // With source 1 the title follows opType (1 phone, 4 email, any other value leaves it
        // unset); every other source gets the email title.
        if (source == 1) {
            if (opType == 1) {
                toolBar.setMiddleText("手机验证");
            } else if (opType == 4) {
                toolBar.setMiddleText("邮箱验证");
            }
        } else {
            toolBar.setMiddleText("邮箱验证");
        }
        toolBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        initViews();
        initViewsState();
    }

    public void initViews() {
        edtSms = (EditText) findViewById(R.id.login_edt_sms);
        btnSendSms = (Button) findViewById(R.id.btn_resend_sms);
        btnNext = (Button) findViewById(R.id.btn_sms_next);
        tv_hint = (TextView) findViewById(R.id.tv_sms_hint);

        btnSendSms.setOnClickListener(onclk);
        btnNext.setOnClickListener(onclk);

        // The hint follows the same source/opType choice as the toolbar title.
        if (source == 1) {
            if (opType == 1) { // 发送短信
                tv_hint.setText(getString(R.string.phone_verify_code_send_notice,
                        strUserName));
            } else if (opType == 4) {// 发送邮件
                tv_hint.setText(getString(R.string.email_verify_code_send_notice,
                        strUserName));
            }
        } else {
            tv_hint.setText(getString(R.string.email_verify_code_send_notice,
                    strUserName));
        }
    }

    /**
     * The first send skips the time gate and saves no send time, so lastSendTime stays 0 and a
     * failure does not touch preferences. The button stays disabled until the reply.
     */
    private void initViewsState() {
        if (opType == 1) {
            setSendBtnEnable(false);
            sendSMS();
        } else {
            setSendBtnEnable(false);
            sendEmail();
        }
    }

    private View.OnClickListener onclk = new View.OnClickListener() {

        @Override
        public void onClick(View v) {


            // A tap inside the 60-second window is ignored without any message.
            if (v == btnSendSms) {
                // The time is saved before the request and cleared again if the request fails,
                // so the user can retry at once.
                if (validateSmsTime()) {
                    saveSmsSendTime();
                    if (opType == 1) {
                        sendSMS();
                    } else {
                        sendEmail();
                    }
                }

            }
            // The code is sent to check as an SMS code only when opType is 1; otherwise it is
            // treated as an email code.
            if (v == btnNext) {
                if (validate()) {
                    validateCode = edtSms.getText().toString();
                    if (opType == 1) { // 发送短信
                        check(strUserName, edtSms.getText().toString(), false);
                    } else { // 发送邮件
                        check(strUserName, edtSms.getText().toString(), true);
                    }
                }
            }
        }
    };

    /**
     * Accepts exactly six characters. For example, "12345" or an empty field shows a toast and
     * returns false.
     */
    private boolean validate() {
        boolean result = true;
        if (TextUtils.isEmpty(edtSms.getText())
                || edtSms.getText().length() != 6) {
            result = false;
            showEdnToast("输入的验证码不合法");
        }
        return result;
    }

    /**
     * Stores the send time in the field and in preferences; commit writes synchronously, so the
     * gate holds even if the app dies right after.
     */
    private void saveSmsSendTime() {
        if (sharePreferValidateTime == null) {
            sharePreferValidateTime = getSharedPreferences(VALIDATESPNAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharePreferValidateTime.edit();
        lastSendTime = System.currentTimeMillis();
        editor.putLong("sms", lastSendTime);
        editor.commit();
    }

    /**
     * Relies on preferences already being loaded; callers only reach this when lastSendTime is
     * non-zero, which only saveSmsSendTime sets after loading them.
     */
    private void clearSmsSendTime() {
        lastSendTime = 0;
        sharePreferValidateTime.edit().remove("sms").commit();
    }

    private long getLastSendTime() {
        if (sharePreferValidateTime == null) {
            sharePreferValidateTime = getSharedPreferences(VALIDATESPNAME, Context.MODE_PRIVATE);
        }
        return sharePreferValidateTime.getLong("sms", 0);
    }

    /**
     * Needs strictly more than 60 000 ms since the stored time, and a missing value reads as 0,
     * which passes. Example: a send at t blocks a tap at t+59 s and allows one at t+61 s.
     */
    private boolean validateSmsTime() {
        if (System.currentTimeMillis() - getLastSendTime() > 60000) {
            return true;
        } else {
            return false;
        }
    }

    // 发送邮件
    private void sendEmail() {
        RequestImp imp = RequestCreator.sendEmail(strUserName);
        // onStart and onFinish bracket the loading dialog. Success starts the countdown; failure
        // clears any saved send time, re-enables the button and shows a toast.
        NetClient.post("v3/user/sendemail", imp, new HttpDataCallback() {

            @Override
            public void onSuccess(Object data) {
                startMyCount();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (lastSendTime != 0) {
                    clearSmsSendTime();
                }
                setSendBtnEnable(true);
                showEdnToast("邮件验证码发送失败请重试");
            }

            @Override
            public void onStart() {
                showLoadingDialog("正在发送邮件");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    // 发送短信
    private void sendSMS() {
        RequestImp imp = RequestCreator.sendMobile(strUserName);
        // Mirrors sendEmail, but posts to the SMS endpoint.
        NetClient.post("v3/user/sendSms", imp, new HttpDataCallback() {

            @Override
            public void onSuccess(Object data) {
                startMyCount();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (lastSendTime != 0) {
                    clearSmsSendTime();
                }
                setSendBtnEnable(true);
                showEdnToast("短信验证码发送失败请重试");
            }

            @Override
            public void onStart() {
                showLoadingDialog("正在发送短信");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    //保存登录用户
    private void upddateUser() {
        IApplication.getInstance().updateLoginUser(loginUser);

        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).update("db_login_user", loginUser);

    }

    // 检测验证码是否正确 source : 1 绑定，2验证，3 邮箱重置密码
    private void check(final String name, final String validateCode, final boolean isEmail) {
        // The password is added to the body only when non-empty after this fallback.
        if (TextUtils.isEmpty(pwd)) {//验证码来做验证时没有密码
            pwd = (String) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).find("sp_pwd");
        }
        RequestImp imp = new RequestImp();
        JSONObject body = new JSONObject();
        try {
            body.put("code", validateCode);
            if (!TextUtils.isEmpty(pwd)) {
                body.put("passwd", pwd);
            }
            // Source 3 sends the name under "email" and uses the checkemail endpoint; all other
            // sources send "name" to verifyContact.
            if (source == 3) {//重置密码
                body.put("email", name);
            } else {
                body.put("name", name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imp.setRequestBody(body);
        String url;
        if (source == 3) {
            url = "v3/user/checkemail";
        } else {
            url = "v3/user/verifyContact";
        }
        NetClient.post(url, imp, new HttpDataCallback() {

            @Override
            public void onSuccess(Object data) {
                // Verification state moves as follows: verifying email turns 1 into 4 and anything
                // else into 2; verifying the phone turns 2 into 4 and anything else into 1. So 4
                // is reached once both are verified.
                if (source == 1) {
                    if (isEmail) {
                        if (loginUser.verifiedState == 1) {
                            loginUser.verifiedState = 4;
                        } else {
                            loginUser.verifiedState = 2;
                        }
                        loginUser.email = strUserName;
                    } else {
                        if (loginUser.verifiedState == 2) {
                            loginUser.verifiedState = 4;
                        } else {
                            loginUser.verifiedState = 1;
                        }
                        loginUser.mobile = strUserName;
                    }
                    upddateUser();
                    showNormToast("验证成功");
                    Intent mIntent = new Intent(EmaiValidateActivity.this, AccountActivity.class);
                    startActivity(mIntent);
                    finish();
                } else {
                    // Other sources hand the checked code back under EMAILEVALIDAT_RESULT with
                    // RESULT_OK.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(EMAILEVALIDAT_RESULT,validateCode);
                    setResult(RESULT_OK,resultIntent);
                    showNormToast("验证成功");
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // The server's message is shown as is.
                showEdnToast(msg);
            }

            @Override
            public void onStart() {
                showLoadingDialog("正在验证");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 启动计时器
     */
    private void startMyCount() {
        // Counts down 60 s in 1 s ticks, showing whole seconds left by integer division (59 999 ms
        // shows "59s"), then re-enables the button. This countdown is separate from the persisted
        // send-time gate.
        setSendBtnEnable(false);
        countDownTimer =
                new CountDownTimer(60000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        btnSendSms.setText(millisUntilFinished / 1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        setSendBtnEnable(true);
                        btnSendSms.setText(R.string.repeat_send);
                    }
                }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching the button after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        smsTimer.cancel();
    }

    /**
     * Enables or disables the resend button and swaps its background and text colour to match.
     */
    private void setSendBtnEnable(boolean enable) {
        btnSendSms.setEnabled(enable);
        if (enable) {
            btnSendSms.setBackgroundDrawable(getResources().getDrawable(R.drawable.sms_resend_select));
            btnSendSms.setTextColor(getResources().getColor(R.color.colorblue));
        } else {
            btnSendSms.setBackgroundDrawable(getResources().getDrawable(R.drawable.sms_resend_unselect));
            btnSendSms.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }


}
