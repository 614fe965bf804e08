/*
 * Confirms the user name passed in the intent with an SMS code. Once the views are set up it sends
 * a code at once, and a successful send starts a 60-second countdown on the resend button. A
 * manual resend is allowed only when the time stored in the "validatefile" preferences under "sms"
 * is more than 60 seconds old; if that send fails, the stored time is removed. Next checks for a
 * 6-character code, posts it to checkSms, and on success returns it under SMSVALIDAT_RESULT with
 * RESULT_OK.
 */
package com.obrinor.app.business.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;

public class SmsValidateActivity extends BaseToolBarActivity {
    //短信验证activity的上一页接收验证码的关键字
    public final static String SMSVALIDAT_RESULT="smsresult";

    private Button btnSendSms;
    private Button btnNext;
    private EditText edtSms;
    private TextView tv_hint;
    /**
     * Obtained lazily by saveSmsSendTime or getLastSendTime, whichever runs first.
     */
    private SharedPreferences sharePreferValidateTime = null;
    private final String VALIDATESPNAME="validatefile";
    private String strUserName = "";
    private String validateCode = "";
    /**
     * In-memory copy of the last saved send time. It becomes non-zero only after a manual resend
     * in this instance, and sendSms's failure path uses it to decide whether to roll back.
     */
    private long lastSendTime=0;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_validate);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops its tick and finish callbacks from changing the button after
        // the activity is destroyed.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        super.onDestroy();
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
        iToolbar.setMiddleText("短信验证");
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        // Used for the hint text and for both the send and check requests; it is null if the extra
        // is missing.
        strUserName=intent.getStringExtra("userName");
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        initViews();
        initViewsState();
    }


    public void initViews(){
        edtSms=(EditText)findViewById(R.id.login_edt_sms);
        btnSendSms=(Button)findViewById(R.id.btn_resend_sms);
        btnNext=(Button)findViewById(R.id.btn_sms_next);
        tv_hint = (TextView) findViewById(R.id.tv_sms_hint);
        btnSendSms.setOnClickListener(onclk);
        btnNext.setOnClickListener(onclk);
        tv_hint.setText(getString(R.string.sms_verify_code_send_notice, strUserName));
    }
    private void initViewsState(){
        // The button is disabled before the first send. This automatic send stores no timestamp,
        // because only resend taps call saveSmsSendTime.
        setSendBtnEnable(false);
        sendSms();
    }

    private View.OnClickListener onclk=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view==btnSendSms){
                // If 60 seconds have not passed since the stored time, the tap does nothing at
                // all, with no message.
                if(validateSmsTime()) {
                    saveSmsSendTime();
                    sendSms();
                }
            }
            if(view==btnNext){
                if(validate()){
                    // The code is captured at tap time and returned on success, while checkSms
                    // reads the field again to build its request.
                    validateCode=edtSms.getText().toString();
                    checkSms();
                }
            }
        }
    };

    private boolean validate(){
        boolean isvalidate = false;
        // Requires exactly 6 characters; the characters themselves are not checked.
        if (TextUtils.isEmpty(edtSms.getText()) || edtSms.getText().length() != 6) {
            showEdnToast("输入的验证码不合法");
        }else {
            isvalidate = true;
        }
        return isvalidate;
    }

    private void saveSmsSendTime(){
        if(sharePreferValidateTime==null){
            sharePreferValidateTime=getSharedPreferences(VALIDATESPNAME, MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharePreferValidateTime.edit();
        lastSendTime=System.currentTimeMillis();
        editor.putLong("sms",lastSendTime);
        // commit writes synchronously, so the time is stored before the request goes out.
        editor.commit();
    }
    private long getLastSendTime(){
        if(sharePreferValidateTime==null){
            sharePreferValidateTime=getSharedPreferences(VALIDATESPNAME, MODE_PRIVATE);
        }
        return sharePreferValidateTime.getLong("sms", 0);
    }
    private boolean validateSmsTime(){
        // The difference must be strictly greater than 60000 ms. Example: last = 1,000,000, so at
        // 1,060,000 the result is false and at 1,060,001 it is true. A missing key reads as 0, so
        // the first resend is always allowed.
        return System.currentTimeMillis()-getLastSendTime()>1000*60;
    }

    private void sendSms(){
        RequestImp imp = RequestCreator.senSms(strUserName);
        NetClient.post("v3/user/sendSms", imp, new HttpDataCallback() {
            @Override
            public void onSuccess(Object data) {
                showEdnToast("短信发送成功");
                startMyCount();
            }

            @Override
            public void onFailure(int code, String msg) {
                showEdnToast("短信发送失败请重试");
                // Undoes a stored resend time so the user may retry at once. When lastSendTime is
                // non-zero, saveSmsSendTime has already created the preferences object, so it is
                // set here.
                if(lastSendTime!=0){
                    lastSendTime=0;
                    sharePreferValidateTime.edit().remove("sms").commit();
                }
                setSendBtnEnable(true);
            }

            @Override
            public void onStart() {}

            @Override
            public void onFinish() {
                // Re-enables the send button when the request finishes, in addition to the failure
                // path above.
                setSendBtnEnable(true);
            }
        });
    }

    private void checkSms(){
        RequestImp imp=RequestCreator.checkSms(strUserName,edtSms.getText().toString());
        NetClient.post("v3/user/checkSms", imp, new HttpDataCallback() {
            @Override
            public void onSuccess(Object data) {
                Intent resultIntent=new Intent();
                resultIntent.putExtra(SMSVALIDAT_RESULT,validateCode);
                setResult(RESULT_OK,resultIntent);
                showEdnToast("验证成功");
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                showEdnToast("验证失败请重试");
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
     * Any running timer is cancelled first, so only one countdown updates the button label.
     */
    private void startMyCount(){
        setSendBtnEnable(false);
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        // Counts down 60 seconds in 1-second ticks and shows whole seconds by integer division,
        // e.g. 59500 ms left shows "59s". When it finishes, the button is enabled again with the
        // resend label.
        countDownTimer=new CountDownTimer(60000,1000) {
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

    /**
     * Enabled state and appearance change together: enabled uses the selectable background with
     * blue text, disabled uses the other background with grey text.
     */
    private void setSendBtnEnable(boolean isenable){
        btnSendSms.setEnabled(isenable);
        if(isenable){
            btnSendSms.setBackgroundDrawable(getResources().getDrawable(R.drawable.sms_resend_select));
            btnSendSms.setTextColor(getResources().getColor(R.color.colorblue));
        }else{
            btnSendSms.setBackgroundDrawable(getResources().getDrawable(R.drawable.sms_resend_unselect));
            btnSendSms.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }
}
