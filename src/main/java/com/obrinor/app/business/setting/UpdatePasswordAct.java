/*
 * Changes the user's password, using the old password passed in through the intent extra
 * old_passwd. Both input fields drop Chinese characters and whitespace as they are typed, and
 * long-press is turned off on them. Tapping the button checks that the two entries match and that
 * the length is 6 to 16. Only then are the new and old passwords sent as uppercase 32-character
 * MD5 hashes. On success, the returned authCode replaces the stored one in memory and in the local
 * database, then the account screen opens and this screen closes.
 */
package com.obrinor.app.business.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.StringUtils;

import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordAct extends BaseToolBarActivity {
    TextView btnUpdate;
    EditText etInput1;
    EditText etInput2;
    /**
     * Set in onIntent from the old_passwd extra; it stays null if the extra is missing, and update
     * hashes it as is.
     */
    String oldPasswd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_update_password);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        oldPasswd = intent.getStringExtra("old_passwd");
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.setMiddleText("修改密码");
        iToolbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 点击 更新
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pas1 = etInput1.getText().toString();
                String pas2 = etInput2.getText().toString();
                if (pas1 == null)
                    pas1 = "";
                if (pas2 == null)
                    pas2 = "";
                // The checks run in order: both fields empty, then mismatch, then length. If only
                // one field is empty, the mismatch message is shown instead of the empty one.
                if (TextUtils.isEmpty(pas1) && TextUtils.isEmpty(pas2)) {
                    showNormToast("密码不能为空");
                } else if (!pas1.equals(pas2)) {
                    showNormToast("两次输入的密码不一样");
                } else {
                    // StringUtils.countLength must fall between 6 and 16 inclusive, so a count of
                    // 5 or 17 is rejected and no request is sent.
                    if(StringUtils.countLength(pas1)<6||StringUtils.countLength(pas1)>16){
                        showNormToast("密码长度在6-16个字符之间");
                    } else {
                        if (StringUtils.checkValidity(pas1)) {
                        }
                        update(pas1);
                    }
                }

            }
        });

    }

    /**
     * 修改密码（过滤中文 空格等）
     */
    InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // First, characters in the range U+4E00–U+9FA5 are removed from the typed text, then
            // whitespace. For example, "a 中b" becomes "ab". The result is always returned, never
            // null, so even allowed input is replaced by the filtered copy.
            String regEx = "[\u4E00-\u9FA5]";
            Pattern p1 = Pattern.compile(regEx);
            CharSequence result1 = p1.matcher(source).replaceAll("");

            Pattern p2 = Pattern.compile("\\s*|\t|\r|\n");
            return p2.matcher(result1).replaceAll("");
        }
    };

    @Override
    public void onInitViews() {
        super.onInitViews();
        btnUpdate = findViewById(R.id.btn_update);
        etInput1 = findViewById(R.id.et_input);
        etInput2 = findViewById(R.id.et_input2);
        etInput1.setFilters(new InputFilter[]{inputFilter});
        etInput2.setFilters(new InputFilter[]{inputFilter});
        // Turning off long-click stops the text selection and paste menu from opening on these
        // fields.
        etInput1.setLongClickable(false);
        etInput2.setLongClickable(false);
    }

    /**
     * 修改密码
     */
    private void update(String passwd){
        // Both passwords are hashed with get32MD5Caps before they go into the body, so the request
        // carries only hashes.
        RequestImp imp = new RequestImp();

        JSONObject body = new JSONObject();
        try {
            body.put("newPasswd", StringUtils.get32MD5Caps(passwd));
            body.put("oldPasswd", StringUtils.get32MD5Caps(oldPasswd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imp.setRequestBody(body);
        NetClient.post("v3/user/changePassWd", imp, Map.class, new HttpDataCallback<Map>() {
            @Override
            public void onSuccess(Map data) {
                showNormToast("密码修改成功");
                /**
                 * 刷新 authcode
                 */
                if (data != null) {
                    LoginUser loginUser = IApplication.getInstance().getLoginUser();
                    // The returned authCode replaces the stored one, then the login user is
                    // updated in memory and saved under db_login_user. If data is null, this step
                    // is skipped but the navigation below still runs.
                    loginUser.authCode = (String) data.get("authCode");
                    IApplication.getInstance().updateLoginUser(loginUser);
                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).put("db_login_user", loginUser);
                }

                /**
                 * 修改成功后 跳转账号页面
                 */
                Intent mIntent = new Intent(UpdatePasswordAct.this,AccountActivity.class);
                // Opens AccountActivity and then finishes this screen, so Back does not come back
                // to the password form.
                startActivity(mIntent);
                finish();
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                showLoadingDialog("正在修改");
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the server message is shown, and the entered passwords stay in the
                // fields.
                showEdnToast(msg);

            }

        });
    }
}
