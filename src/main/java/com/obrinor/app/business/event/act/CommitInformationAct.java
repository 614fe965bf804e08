/*
 * Builds a sign-up form from the clause list passed in the intent, checks that required entries
 * are filled, and posts the answers to the join endpoint. onIntent reads the event id, group id,
 * price, free flag, audit flag and creator id from the extras. onLoad adds one input,
 * single-select or multi-select row per clause. The commit button runs isWriteComplete,
 * getSelectData and join, in that order. The join response decides between finishing with a toast,
 * showing a review notice, or opening the payment screen. When destroyed, the activity posts a
 * refresh for its event id on the EventBus.
 */
package com.obrinor.app.business.event.act;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.event.model.CommonModel;
import com.obrinor.app.business.event.model.EventBaseInfo;
import com.obrinor.app.business.event.model.EventRefreshModel;
import com.obrinor.app.business.event.view.InputView;
import com.obrinor.app.business.event.view.MultiSelectView;
import com.obrinor.app.business.event.view.SingleSelectView;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.PayModel;
import com.obrinor.app.model.event.EventPay;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********
 * 描述：   提交个人信息
 ********/
public class CommitInformationAct extends BaseToolBarActivity {
    /**
     * -1 when the extra is missing. In that case gid is left out of both the request and the
     * payment bundle.
     */
    long groupId;
    long id;
    long creatorId;
    LinearLayout llContent;
    TextView tvCommit;
    /**
     * Defaults to true, so a missing extra takes the free path after a successful join.
     */
    boolean isFree;
    /**
     * -1 when missing, which counts as no payment needed on the paid path.
     */
    float money;
    /**
     * Null when the extra is missing. setData() then adds no rows, and validation passes on an
     * empty form.
     */
    ArrayList<EventBaseInfo> clases;
    /**
     * On the free path, 1 makes non-creators see the review notice; -1 when missing.
     */
    int audit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commit_information);
        // Registration is what lets onEvent receive EventPay posts.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);

        iToolbar.setMiddleText("报名信息");
        iToolbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        id = intent.getLongExtra("event_id", -1);
        groupId = intent.getLongExtra("group_id", -1);
        money = intent.getFloatExtra("pay_money", -1);
        isFree = intent.getBooleanExtra("is_free", true);
        clases = (ArrayList) intent.getSerializableExtra("clause_data");
        audit=intent.getIntExtra("audit",-1);
        creatorId=intent.getLongExtra("creator_id",-1);
    }

    @Override
    public void onInitViews() {
        super.onInitViews();

        llContent = (LinearLayout) findViewById(R.id.ll_content);
        tvCommit = (TextView) findViewById(R.id.btn_commit);
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before collecting, so a missing required entry stops the request
                // with a toast.
                if (!isWriteComplete()) {
                    showNormToast("请把信息填写完整");
                    return;
                }
                join(id, getSelectData());
            }
        });
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        setData();

    }

    /*参与活动*/
    private void join(final long id, ArrayList<CommonModel> commonModels) {
        // The body carries the event id and the answers as a JSON array. A JSONException is
        // printed, and the request still goes out with whatever was put before the failure.
        RequestImp imp = new RequestImp();
        JSONObject root = new JSONObject();
        try {
            root.put("id", id);
            root.put("clauses", listToJsonArray(commonModels));
            // The group id is sent only when the intent supplied one.
            if (groupId != -1) {
                root.put("gid", groupId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        imp.setRequestBody(root);
        NetClient.post("v3/activity/join", imp, PayModel.class, new HttpDataCallback<PayModel>() {
            @Override
            public void onSuccess(PayModel data) {
                // Free sign-up: with audit 1, the event's creator finishes at once, while anyone
                // else sees a review notice and the screen closes when that dialog is dismissed.
                // Any other audit value finishes right away.
                if (isFree) {

                    if(audit==1){
                        if(isCreator(creatorId)){
                            showNormToast("报名成功");
                            CommitInformationAct.this.finish();
                        }else
                        {
                            Dialog dialog=UIHelper.showCenterDialogWithCancleCallback(CommitInformationAct.this,getResources().getString(R.string.wait_check),"确定",false,"确定",true,null,null,true);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        }

                    }else{
                        showNormToast("报名成功");
                        CommitInformationAct.this.finish();
                    }

                } else {
                    // Paid sign-up: a price of 0 or below only shows a toast. A positive price
                    // opens the payment screen with the event id, the optional group id and the
                    // amount. In both cases this screen then finishes.
                    if (money <= 0) {
                        showNormToast("报名成功");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", id);
                        if (groupId != -1) {
                            bundle.putLong("group_id", groupId);
                        }
                        bundle.putFloat("pay_money", CommitInformationAct.this.money);
                        UIHelper.goPayAct(CommitInformationAct.this, bundle);
                    }
                    CommitInformationAct.this.finish();
                }
            }

            @Override
            public void onFailure(int statusCode, String exception) {
                // A failure shows the error text and keeps the form open so the user can retry.
                showEdnToast(exception);
            }

            @Override
            public void onStart() {
                // The loading dialog shown here is closed in onFinish.
                showLoadingDialog("");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /*获取所有选择*/
    private ArrayList<CommonModel> getSelectData() {
        // Walks the form rows in order. An input row contributes one answer only when written, and
        // a select row contributes all its chosen answers, possibly several, only when something
        // is chosen.
        ArrayList<CommonModel> resultList = new ArrayList<CommonModel>();
        for (int i = 0; i < llContent.getChildCount(); i++) {
            View view = llContent.getChildAt(i);

            if (view instanceof InputView) {
                InputView inputView = (InputView) view;
                if (inputView.isWrited()) {
                    resultList.add(inputView.getSelectData());
                }
            } else if (view instanceof SingleSelectView) {
                SingleSelectView itemView = (SingleSelectView) view;
                if (itemView.isHaveSelect()) {
                    resultList.addAll(itemView.getSelectData());
                }
            } else if (view instanceof MultiSelectView) {
                MultiSelectView itemView = (MultiSelectView) view;
                if (itemView.isHaveSelect()) {
                    resultList.addAll(itemView.getSelectData());
                }
            }
        }
        return resultList;
    }

    /*是否把必填项都填写了*/
    private boolean isWriteComplete() {
        // Returns false at the first required row left unfilled. Optional rows and views of any
        // other type are skipped, and an empty form counts as complete.
        boolean isWriteComplete = false;

        for (int i = 0; i < llContent.getChildCount(); i++) {
            View view = llContent.getChildAt(i);

            if (view instanceof InputView) {
                InputView inputView = (InputView) view;
                if (inputView.isNeed()) {
                    if (!inputView.isWrited()) {
                        return isWriteComplete;
                    }
                }

            } else if (view instanceof SingleSelectView) {
                if (view instanceof SingleSelectView) {
                    SingleSelectView itemView = (SingleSelectView) view;
                    if (itemView.isNeed()) {
                        if (!itemView.isHaveSelect()) {
                            return isWriteComplete;
                        }
                    }
                }
            } else if (view instanceof MultiSelectView) {
                if (view instanceof MultiSelectView) {
                    MultiSelectView itemView = (MultiSelectView) view;
                    if (itemView.isNeed()) {
                        if (!itemView.isHaveSelect()) {
                            return isWriteComplete;
                        }
                    }
                }
            }
        }
        isWriteComplete = true;
        return isWriteComplete;
    }

    /*设置数据*/
    private void setData() {
        // No clause list means no rows are added.
        if (clases == null) {
           return;
        }
        // Clause type 0 becomes a text input, 1 a single choice and 2 a multiple choice. Any other
        // type adds no row, so it is neither validated nor submitted.
        for (int i = 0; i < clases.size(); i++) {
            EventBaseInfo eventBaseInfo = clases.get(i);
            //填空
            if (eventBaseInfo.type == 0) {
                InputView iv=new InputView(this);
                iv.setData(eventBaseInfo);
                llContent.addView(iv);
            }//单选
            else if (eventBaseInfo.type == 1) {
                SingleSelectView singleSelectView=new SingleSelectView(this);
                singleSelectView.setData(eventBaseInfo);
                llContent.addView(singleSelectView);
            }
            //多选
            else if (eventBaseInfo.type == 2) {
                MultiSelectView multiSelectView=new MultiSelectView(this);
                multiSelectView.setData(eventBaseInfo);
                llContent.addView(multiSelectView);
            }
        }
    }

    /**
     * Each answer becomes an object with answer and clauseId, and answerId is added only when
     * non-empty. A null list yields an empty array, and an entry that throws is printed and left
     * out.
     */
    private JSONArray listToJsonArray(ArrayList<CommonModel> releaseList) {
        JSONArray jsonArray = new JSONArray();
        if (releaseList != null) {
            for (int i = 0; i < releaseList.size(); i++) {
                try {
                    CommonModel model = releaseList.get(i);
                    JSONObject releaseJsonObject = new JSONObject();
                    releaseJsonObject.put("answer", model.answer);
                    if (!TextUtils.isEmpty(model.answerId)) {
                        releaseJsonObject.put("answerId", model.answerId);
                    }
                    releaseJsonObject.put("clauseId", model.clauseId);
                    jsonArray.put(releaseJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }


    @Subscribe
    public void onEvent(EventPay eventPay) {
        // A null event is ignored.
        if (eventPay == null)
            return;

        if (eventPay.status == 1) {
        } else if (eventPay.status == 2) {
        } else if (eventPay.status == 3) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts a refresh for this event id whenever the screen is destroyed, whether or not the
        // join succeeded.
        EventBus.getDefault().post(new EventRefreshModel(id, true));
    }

    /**
     * Returns false when no user is logged in. Otherwise it compares the logged-in user's id with
     * the creator id from the intent.
     */
    private boolean isCreator(long creatorId) {
        LoginUser currentUser = IApplication.getInstance().getLoginUser();
        return currentUser != null && currentUser.getId() == creatorId;
    }
}
