/*
 * Screen for reporting a piece of content: the caller passes the item's id, source type and name,
 * the user picks one reason from six checkboxes and may add text, and the submit button posts the
 * report. Checkbox clicks keep checkId pointing at the single selected box, and getComplaintType
 * turns that view id into the server's numeric reason code. The request callback shows a loading
 * dialog while it runs, then closes the screen on success or toasts the server message on failure.
 */
package com.obrinor.app.business;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintActivity extends BaseToolBarActivity implements View.OnClickListener{

    private Button submitBtn;
    private EditText contentEdt;

    /**
     * View id of the selected reason checkbox; 0 until the user picks one.
     */
    private int checkId;
    private long id;
    private int sourceType;
    private String name;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_complaint);
        if (Build.VERSION.SDK_INT >= 19)
            setTranslucentStatus(false);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        // -1 marks a missing id and keeps sourceId out of the request; sourceType defaults to 5
        // when the extra is absent.
        id = intent.getLongExtra("id", -1);
        sourceType = intent.getIntExtra("type", 5);
        name = intent.getStringExtra("data");
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        contentEdt = (EditText) findViewById(R.id.content_edt);
        submitBtn = (Button) findViewById(R.id.submit_btn);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        findViewById(R.id.rubbish_ad).setOnClickListener(this);
        findViewById(R.id.abort_law).setOnClickListener(this);
        findViewById(R.id.falsity_info).setOnClickListener(this);
        findViewById(R.id.break_body).setOnClickListener(this);
        findViewById(R.id.piracy_info).setOnClickListener(this);
        findViewById(R.id.other).setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.setMiddleText(R.string.default_complaint);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rubbish_ad:
            case R.id.abort_law:
            case R.id.falsity_info:
            case R.id.break_body:
            case R.id.piracy_info:
            case R.id.other:
                // Clicking the already selected box toggles it off, so it is checked again and a
                // chosen reason cannot be cleared.
                if(checkId == v.getId()){
                    CheckBox checkBox = (CheckBox) findViewById(checkId);
                    checkBox.setChecked(true);
                }else{
                    // Switching reasons unchecks the previous box so only one stays checked.
                    if(checkId > 0 && findViewById(checkId) != null){
                        CheckBox checkBox = (CheckBox) findViewById(checkId);
                        checkBox.setChecked(false);
                    }
                }
                checkId = v.getId();
                break;

            case R.id.submit_btn:
                int type = getComplaintType();
                // getComplaintType returns -1 while nothing is selected.
                if(type <= 0){
                    showEdnToast("请选择投诉类型");
                }else{
                    String content = contentEdt.getText().toString().trim();
                    // Only the other reason (99) requires text; every other reason may be sent
                    // with empty content.
                    if(type == 99 && TextUtils.isEmpty(content)){
                        showEdnToast("内容不能为空");
                        return;
                    }

                    RequestImp imp = new RequestImp();
                    try {
                        // Example: break_body checked, no text, id 42 and type 5 in the intent
                        // give {type:5, content:"", sourceType:5, sourceId:42}, plus sourceName
                        // when a name was passed. If building fails the post still goes out with
                        // no body set on imp.
                        JSONObject jsonObject = new JSONObject().put("type", type).put("content", content).put("sourceType", sourceType);
                        if (id != -1)
                            jsonObject.put("sourceId", id);
                        if (!TextUtils.isEmpty(name))
                            jsonObject.put("sourceName", name);
                        imp.setRequestBody(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    NetClient.post("v3/report/save", imp, String.class, new HttpDataCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            // finish() runs only on success, so after a failure the entered text
                            // stays for another try.
                            showEdnToast("投诉成功");
                            finish();
                        }

                        @Override
                        public void onFailure(int status, String ednStatus) {
                            showEdnToast(ednStatus);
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
                break;
        }
    }

    /**
     * Maps the checked view id to the server reason code: rubbish_ad 1, falsity_info 2,
     * piracy_info 3, abort_law 4, break_body 5, other 99; any other id, including 0, gives -1.
     */
    private int getComplaintType(){
        int complaintType = -1;
        switch (checkId){
            case R.id.rubbish_ad:
                //1、疑似垃圾广告 ；2、谣言/虚假信息；3、侵权/盗版；4、敏感，违规信息；99、其他
                complaintType = 1;
                break;

            case R.id.abort_law:
                complaintType = 4;
                break;

            case R.id.falsity_info:
                complaintType = 2;
                break;

            case R.id.break_body:
                complaintType = 5;
                break;

            case R.id.piracy_info:
                complaintType = 3;
                break;

            case R.id.other:
                complaintType = 99;
                break;
        }

        return complaintType;
    }

}
