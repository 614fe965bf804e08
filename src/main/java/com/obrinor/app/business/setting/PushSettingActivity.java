/*
 * Shows the push-notification settings: one master row plus eight switches, each tied to a numeric
 * item type the server uses. onLoad fetches the list through getPushSetting, and setData maps each
 * item's type to its widget, with privacy -1 meaning off and anything else on. Each tap sends a
 * single change through updatePush, using 0 for on and -1 for off. The widgets are updated before
 * the server replies, and a failed update reloads the list so the widgets go back to the server's
 * state. setData reads the fields that initView fills, so the views must be found before the list
 * arrives.
 */
package com.obrinor.app.business.setting;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.PushSettingModel;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingActivity extends BaseToolBarActivity{
    /**
     * The master row keeps its on/off state in its selected flag, not in a switch, and
     * tvPushStatus shows the matching text.
     */
    RelativeLayout rlOpenPush;
    TextView tvPushStatus;
    /**
     * Each switch is the sw_status view inside its own row, found in initView, and it shares its
     * type code with the matching case in setData.
     */
    SwitchCompat swPushContent;
    SwitchCompat swPushAt;
    SwitchCompat swPushComment;
    SwitchCompat swPushMail;
    SwitchCompat swPushPraise;
    SwitchCompat swAddFriend;
    SwitchCompat swPushInvite;
    SwitchCompat swNotTrouble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_push_setting);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        // The left toolbar view closes this screen.
        iToolbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iToolbar.setMiddleText("设置");
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        initView();
    }

    private void initView(){
        // Every row reuses the id sw_status, so each switch is looked up inside its own row; a
        // lookup from the activity root would return only the first match.
        rlOpenPush = findViewById(R.id.rl_open_push);
        tvPushStatus = findViewById(R.id.tv_push_status);
        swPushContent = findViewById(R.id.rl_push_content).findViewById(R.id.sw_status);
        swPushAt = findViewById(R.id.rl_push_at).findViewById(R.id.sw_status);
        swPushComment = findViewById(R.id.rl_push_comment).findViewById(R.id.sw_status);
        swPushMail = findViewById(R.id.rl_push_mail).findViewById(R.id.sw_status);
        swPushPraise = findViewById(R.id.rl_push_praise).findViewById(R.id.sw_status);
        swAddFriend = findViewById(R.id.rl_push_add_friend).findViewById(R.id.sw_status);
        swPushInvite = findViewById(R.id.rl_push_invite).findViewById(R.id.sw_status);
        swNotTrouble = findViewById(R.id.rl_not_trouble).findViewById(R.id.sw_status);
        rlOpenPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from the row's selected flag. For example, an unselected row
                // sends type 6 with 0 and then marks itself selected. The label and selection
                // change right away, without waiting for the reply.
                if (!rlOpenPush.isSelected()){
                    // 全部打开
                    updatePush(6,0);
                    tvPushStatus.setText("已开启");
                    rlOpenPush.setSelected(true);
                }else {

                    // 全部关闭
                    updatePush(6,-1);
                    tvPushStatus.setText("未开启");
                    rlOpenPush.setSelected(false);
                }
            }
        });
        swPushContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A SwitchCompat toggles before its click listener runs, so isChecked already
                // holds the new state. Turning this switch on sends {"9":0}, and turning it off
                // sends {"9":-1}.
                if (swPushContent.isChecked()){
                    updatePush(9,0);
                }else {
                    updatePush(9,-1);
                }
            }
        });
        swPushAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swPushAt.isChecked()){
                    updatePush(8,0);
                }else {
                    updatePush(8,-1);

                }
            }
        });
        swPushComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swPushComment.isChecked()){
                    updatePush(4,0);
                }else {
                    updatePush(4,-1);
                }
            }
        });
        swPushMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swPushMail.isChecked()){
                    updatePush(3,0);
                }else {
                    updatePush(3,-1);
                }
            }
        });
        swPushPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swPushPraise.isChecked()){
                    updatePush(2,0);
                }else {
                    updatePush(2,-1);
                }
            }
        });
        swAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swAddFriend.isChecked()){
                    updatePush(1,0);
                }else {
                    updatePush(1,-1);
                }
            }
        });
        swPushInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swPushInvite.isChecked()){
                    updatePush(5,0);
                }else {
                    updatePush(5,-1);
                }
            }
        });
        // Same pattern with type 7, which setData also reads back into this switch.
        swNotTrouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swNotTrouble.isChecked()){
                    updatePush(7,0);
                }else {
                    updatePush(7,-1);
                }
            }
        });
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        /**
         * 获取推送列表
         * 条目操作均可通过此列表获取当前标志
         */
        getPushSetting();
    }

    /**
     * 获取推送设置列表
     */
    private void getPushSetting(){
        // The list is requested with an empty JSON body, and post4List parses the reply into
        // PushSettingModel items through the TypeToken.
        RequestImp imp = new RequestImp();

        JSONObject body = new JSONObject();
        imp.setRequestBody(body);
        NetClient.post4List("v3/user/getPushPrivacySettingList", imp, null, new TypeToken<List<PushSettingModel>>() {}, new DefHttpDataCallBack<List<PushSettingModel>>(){
            @Override
            public void onSuccess(List<PushSettingModel> data) {
                setData(data);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                // The loading dialog opened here is closed in onFinish, and a failure only shows
                // the server message, leaving the widgets as they were.
                showLoadingDialog("");
            }

            @Override
            public void onFailure(int code, String msg) {
                showEdnToast(msg);
            }
        }, 1);
    }

    /**
     * 设置推送
     */
    private void updatePush(int type,int value){
        // The body holds one key, the type as a string, with the value as a number. For example,
        // updatePush(4, -1) sends {"4":-1}.
        RequestImp imp = new RequestImp();

        JSONObject body = new JSONObject();
        try {
            // With a non-null key an int put does not throw, so the catch exists only because
            // JSONException is a checked exception.
            body.put(""+type,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        imp.setRequestBody(body);
        // Success, start and finish do nothing: there is no loading dialog, and the widget already
        // shows the new state.
        NetClient.post("v3/user/setPushPrivacySetting", imp, new HttpDataCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int code, String msg) {
                showEdnToast(msg);
                // Fetching the list again resets every switch and the master row to what the
                // server holds, which undoes the change made before the request.
                getPushSetting();
            }
        });
    }

    /**
     * 设置列表
     */
    private void setData(List<PushSettingModel> data){
        // A null list leaves all widgets unchanged, and an item whose type is not 1–9 is skipped.
        // If a type appears twice, the later item wins because the loop applies items in order.
        if (data != null){
            for (int i=0;i<data.size();i++){
                PushSettingModel model = data.get(i);
                switch (model.itemType){
                    case 1:
                        if (model.privacy == -1) swAddFriend.setChecked(false);
                        else swAddFriend.setChecked(true);
                        break;
                    case 2:
                        if (model.privacy == -1) swPushPraise.setChecked(false);
                        else swPushPraise.setChecked(true);
                        break;
                    case 3:
                        if (model.privacy == -1) swPushMail.setChecked(false);
                        else swPushMail.setChecked(true);
                        break;
                    case 4:
                        if (model.privacy == -1) swPushComment.setChecked(false);
                        else swPushComment.setChecked(true);
                        break;
                    case 5:
                        if (model.privacy == -1) swPushInvite.setChecked(false);
                        else swPushInvite.setChecked(true);
                        break;
                    // Type 6 drives the master row's selection and label instead of a switch,
                    // mirroring the master row's click handler.
                    case 6:
                        if (model.privacy == -1) {
                            rlOpenPush.setSelected(false);
                            tvPushStatus.setText("未开启");
                        }
                        else {
                            rlOpenPush.setSelected(true);
                            tvPushStatus.setText("已开启");
                        }
                        break;
                    case 7:
                        if (model.privacy == -1) swNotTrouble.setChecked(false);
                        else swNotTrouble.setChecked(true);
                        break;
                    case 8:
                        if (model.privacy == -1) swPushAt.setChecked(false);
                        else swPushAt.setChecked(true);
                        break;
                    case 9:
                        if (model.privacy == -1) swPushContent.setChecked(false);
                        else swPushContent.setChecked(true);
                        break;

                }
            }
        }
    }
}
