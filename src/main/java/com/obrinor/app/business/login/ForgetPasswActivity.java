/*
 * Runs a forgotten-password flow in two stages on one layout. The account form (llNormal) takes an
 * email or phone number, and the reset form (llForget) collects a new password. onIntent stores
 * source and type from the launching Intent, and onInitToolBar and onInitViews use them to choose
 * the title and hint. With source 1 the email or SMS validation screen is opened directly;
 * otherwise checkExist asks the server first and opens that screen for a result. onActivityResult
 * then swaps to the reset form and keeps validateCode, which resetPasswd posts with the account
 * and the new password.
 */
package com.obrinor.app.business.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.view.AutoCompleteEmailView;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * source
 * 1.直接进入验证，不检查帐号是否存在
 * 3.登陆控件忘记密码
 *
 * type
 * 1.email
 * 2.sms
 */
public class ForgetPasswActivity extends BaseToolBarActivity {

    private LinearLayout llNormal;
    private LinearLayout llForget;
    private AutoCompleteEmailView edtName;
    private Button btnSend;
    /**
     * Holds -1 when the extra is missing; any value other than 1 takes the branch that checks the
     * account exists first.
     */
    private int source;
    /**
     * Only read when source is 1; -1 when the extra is missing.
     */
    private int type;

    /**
     * Request codes passed to startActivityForResult in checkExist, so onActivityResult can tell
     * which validation screen answered and which result key to read.
     */
    private final int FORGET_TYPE_SMS = 11;
    private final int FORGET_TYPE_EMAIL = 12;

    /**
     * Null until a validation screen returns RESULT_OK; resetPasswd sends whatever it holds.
     */
    private String validateCode;
    private IToolbar iToolbar;

    private EditText edtpassw1;
    private EditText edtpassw2;
    private Button btnReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_forget_passwd);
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
        // With source 1 and a type other than 1 or 2, no title is set here.
        if (source == 1) {
            if (type == 1) {
                iToolbar.setMiddleText("邮箱验证");
            } else if (type == 2) {
                iToolbar.setMiddleText("短信验证");
            }
        } else {
            iToolbar.setMiddleText("忘记密码");

        }
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        // LoginActivity sends source 3 and no type, so type becomes -1 and the generic title and
        // hint are used.
        source = intent.getIntExtra("source", -1);
        type = intent.getIntExtra("type", -1);
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        llNormal = (LinearLayout) findViewById(R.id.ll_normal);
        llForget = (LinearLayout) findViewById(R.id.ll_forget);

        // The account form starts visible; the reset form stays hidden until a validation result
        // arrives.
        llNormal.setVisibility(View.VISIBLE);
        llForget.setVisibility(View.GONE);
        edtName = (AutoCompleteEmailView) findViewById(R.id.forget_edt_username);
        btnSend = (Button) findViewById(R.id.forget_btn_next);
        btnSend.setOnClickListener(onclk);
        if (source == 1) {
            if (type == 1) {
                edtName.setHint("输入邮箱");
            } else if (type == 2) {
                edtName.setHint("输入手机号");
            }
        } else {
            edtName.setHint("输入邮箱或手机号");
        }
    }


    private View.OnClickListener onclk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btnSend) {
                if (validate()) {
                    // The email pattern is tested before the phone pattern, so input matching both
                    // takes the email path; input matching neither only shows a toast.
                    if (StringUtils.regexCheckMail(edtName.getText().toString())) {
                        // With source 1 the validation screen is started with startActivity, so no
                        // result comes back to onActivityResult; other sources go through
                        // checkExist, which starts it for a result.
                        if (source == 1) {
                            Intent intentEmail = new Intent(ForgetPasswActivity.this, EmaiValidateActivity.class);
                            intentEmail.putExtra("userName", edtName.getText().toString());
                            intentEmail.putExtra("source", source);
                            startActivity(intentEmail);
                        } else {
                            checkExist(edtName.getText().toString(), true);
                        }
                    } else if (StringUtils.regexCheckPhone(edtName.getText().toString())) {
                        if (source == 1) {
                            Intent intentSms = new Intent(ForgetPasswActivity.this, SmsValidateActivity.class);
                            intentSms.putExtra("userName", edtName.getText().toString());
                            intentSms.putExtra("source", source);
                            startActivity(intentSms);
                        } else {
                            checkExist(edtName.getText().toString(), false);
                        }
                    } else {
                        showEdnToast("请检查你的帐号是否正确");
                    }
                }
            }
        }
    };

    /**
     * Only checks that the field is not empty; whether it is an email or phone number is decided
     * by the regex checks in onclk.
     */
    private boolean validate() {
        boolean isVaild = true;
        if (TextUtils.isEmpty(edtName.getText())) {
            isVaild = false;
            showEdnToast("输入邮箱或手机号");
        }
        return isVaild;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not RESULT_OK leaves the account form showing and validateCode
        // unchanged.
        if (requestCode == FORGET_TYPE_SMS && resultCode == RESULT_OK) {
            initResetViews();
            validateCode = data.getStringExtra(SmsValidateActivity.SMSVALIDAT_RESULT);
        }
        if (requestCode == FORGET_TYPE_EMAIL && resultCode == RESULT_OK) {
            initResetViews();
            validateCode = data.getStringExtra(EmaiValidateActivity.EMAILEVALIDAT_RESULT);
        }
    }

    /**
     * Looks up the toolbar by id instead of using the one given to onInitToolBar, then resets its
     * back action and title for the reset stage.
     */
    private void initResetViews() {
        llForget.setVisibility(View.VISIBLE);
        llNormal.setVisibility(View.GONE);
        iToolbar = (IToolbar) findViewById(R.id.i_toolbar);
        iToolbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iToolbar.setMiddleText("重设密码");

        edtpassw1 = (EditText) findViewById(R.id.forget_edt_passwd1);
        edtpassw2 = (EditText) findViewById(R.id.forget_edt_passwd2);
        // Masks both fields as passwords.
        edtpassw1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edtpassw2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        btnReset = (Button) findViewById(R.id.forget_btn_reset);
        // The same filter strips unwanted characters from both fields; turning off long click
        // stops the text-selection menu from opening.
        edtpassw1.setFilters(new InputFilter[]{inputFilter});
        edtpassw2.setFilters(new InputFilter[]{inputFilter});
        edtpassw1.setLongClickable(false);
        edtpassw2.setLongClickable(false);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = edtpassw1.getText().toString();
                // Length is measured on the already filtered text: "abc12" (5 chars) is rejected,
                // 6 to 16 are accepted, and the two fields are compared only after the length
                // passes.
                if (password.length() >= 6 && password.length() <= 16) {
                    if (password.equals(edtpassw2.getText().toString())) {
                        resetPasswd();
                    } else {
                        showEdnToast("两次输入的密码不一致");
                    }
                } else {
                    showEdnToast("密码长度在6-16个字符之间");
                }
            }
        });
    }

    /**
     * Returns the input with characters in U+4E00 to U+9FA5 removed and then whitespace, tabs and
     * line breaks removed, so typing "a 中b" inserts "ab"; when everything is removed the insertion
     * becomes empty.
     */
    InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String regEx = "[\\u4e00-\\u9fa5]";
            Pattern p1 = Pattern.compile(regEx);
            Matcher m1 = p1.matcher(source);
            String temp = m1.replaceAll("");
            Pattern p2 = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m2 = p2.matcher(temp);
            return m2.replaceAll("");
        }
    };

    /**
     * Posts the account, the first password field and validateCode; on success opens LoginActivity
     * and finishes this screen, on failure shows the server's message, with a loading dialog shown
     * between onStart and onFinish.
     */
    private void resetPasswd() {
        RequestImp request = RequestCreator.forgetPwd(edtName.getText().toString(), edtpassw1.getText().toString(), validateCode);
        NetClient.post("v3/user/forgetPassWd", request, new HttpDataCallback() {
            @Override
            public void onSuccess(Object data) {
                Intent resultIntent = new Intent(ForgetPasswActivity.this, LoginActivity.class);
                startActivity(resultIntent);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                showEdnToast(msg);
            }

            @Override
            public void onStart() {
                showLoadingDialog("正在重置密码");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });

    }

    /**
     * Posts {"userName": name} to the existence endpoint; success opens the email or SMS
     * validation screen for a result, and any failure shows a not-registered message chosen by
     * isEmail.
     */
    private void checkExist(String name, boolean isEmail) {
        RequestImp imp = new RequestImp();
        JSONObject params = new JSONObject();
        try {
            params.put("userName", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imp.setRequestBody(params);
        NetClient.post("v3/user/exist", imp, new HttpDataCallback() {
            @Override
            public void onSuccess(Object data) {
                if (isEmail) {
                    Intent intentEmail = new Intent(ForgetPasswActivity.this, EmaiValidateActivity.class);
                    // Reads the field's current text at callback time rather than the name
                    // argument.
                    intentEmail.putExtra("userName", edtName.getText().toString());
                    intentEmail.putExtra("source", source);
                    startActivityForResult(intentEmail, FORGET_TYPE_EMAIL);
                } else {
                    Intent intentSms = new Intent(ForgetPasswActivity.this, SmsValidateActivity.class);
                    intentSms.putExtra("userName", edtName.getText().toString());
                    intentSms.putExtra("source", source);
                    startActivityForResult(intentSms, FORGET_TYPE_SMS);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isEmail) {
                    showEdnToast("请输入注册过的邮箱");
                } else {
                    showEdnToast("请输入注册过的手机号");
                }
            }

            @Override
            public void onStart() {
                showLoadingDialog("");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }
}
