/*
 * Shows the amount due for one activity and lets the user pay it with Alipay or WeChat Pay. The
 * intent supplies the activity id and the amount, and the amount is shown as a styled prompt.
 * Tapping a pay option asks the server for signed order data for that id and pay way. The data
 * then goes either to WXPayUtil or to the Alipay SDK on a worker thread. The Alipay result comes
 * back through mHandler on the main thread, while WeChat results arrive as EventPay over EventBus,
 * which the activity registers for in onCreate and leaves in onDestroy.
 */
package com.obrinor.app.business.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.event.model.CommonModel;
import com.obrinor.app.business.event.model.EventRefreshModel;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.PayModel;
import com.obrinor.app.model.event.EventPay;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayAct extends BaseToolBarActivity implements View.OnClickListener {

    LinearLayout llWXPay;
    LinearLayout llAliPay;
    TextView tvPayNum;


    /**
     * Defaults to -1 when the "id" extra is missing. It is sent as the order request's "id" and
     * carried in the refresh event posted on destroy.
     */
    long id;//活动id
    long groupId;
    /**
     * Defaults to 0 when the extra is missing, which then shows as "0.00".
     */
    float payMoney;//支付的金额
    PayModel payModel;
    boolean directPay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        id = intent.getLongExtra("id", -1);
        groupId = intent.getLongExtra("group_id", -1);
        payMoney = intent.getFloatExtra("pay_money", 0);
        directPay = intent.getBooleanExtra("direct_pay", false);
    }

    @Override
    public void onInitViews() {
        super.onInitViews();

        llAliPay = (LinearLayout) findViewById(R.id.ll_ali_pay);
        llWXPay = (LinearLayout) findViewById(R.id.ll_wx_pay);

        llWXPay.setOnClickListener(this);
        llAliPay.setOnClickListener(this);

        tvPayNum = (TextView) findViewById(R.id.tv_pay_num);
        // Rounds to two decimals, e.g. 12.5f becomes "12.50".
        String moneyStr = String.format("%.2f", payMoney);

        // Renders the amount bold in orange, between two grey text spans.
        tvPayNum.setText(Html.fromHtml("<font color=\"#323232\">您需要支付</font><strong><font color=\"#ff6600\">" + moneyStr + "</font></strong> <font color=\"#323232\">元</font>"));
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        // The right toolbar view closes the page without paying.
        iToolbar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ali_pay:
            getOrderInfo(id, ALIPAY);
                break;
            case R.id.ll_wx_pay:
            // WeChat needs its client installed, so without it only a toast is shown and no order
            // is requested.
            if (!WXPayUtil.getInstance().isInstallWX()) {
                showNormToast("您未安装微信客户端");
            } else {
                getOrderInfo(id, WXPAY);
            }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, paid or not, and before unregistering, so listeners can refresh
        // the data for this activity id.
        EventBus.getDefault().post(new EventRefreshModel(id, true));
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventPay event) {
        if (event != null) {
            // Status 1 or 2 closes the page; any other status leaves it open.
            if (event.status == 1 || event.status == 2) {
                finish();
            } else if (event.status == 3) {
            }
        }
    }


    private JSONArray listToJsonArray(ArrayList<CommonModel> clauseAnswers) {
        JSONArray jsonArray = new JSONArray();

        if (clauseAnswers != null) {
            for (int i = 0; i < clauseAnswers.size(); i++) {
                try {
                    CommonModel commonModel = clauseAnswers.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("answer", commonModel.answer);
                    if (!TextUtils.isEmpty(commonModel.answerId)) {
                        jsonObject.put("answerId", commonModel.answerId);
                    }
                    jsonObject.put("clauseId", commonModel.clauseId);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return jsonArray;
    }

    /**
     * 获取支付订单信息
     *
     * @param id
     * @param payWay
     */
    private void getOrderInfo(long id, final int payWay) {
        // The body is {"id": id, "payWay": 1 or 2}; payWay uses the ALIPAY/WXPAY values below,
        // which are also what onSuccess switches on.
        RequestImp request = new RequestImp();
        JSONObject body = new JSONObject();
        try {
            body.put("id", id);
            body.put("payWay", payWay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.setRequestBody(body);
        // onStart shows the loading dialog and onFinish dismisses it. A null response therefore
        // does nothing except close the dialog, and a failure shows the server's message.
        NetClient.post("v3/activity/getOrderInfo", request, PayModel.class, new HttpDataCallback<PayModel>() {
            @Override
            public void onSuccess(PayModel data) {

                if (data != null) {
                    if (payWay == WXPAY) {
                        //微信
                        WXPayUtil.getInstance().startPay(PayAct.this, data);
                    } else if (payWay == ALIPAY) {
                        // The server's signed string is passed as the whole Alipay order info.
                        payV2(data.signedString);
                    }
                }
            }

            @Override
            public void onFailure(int status, String statusInfo) {
                showEdnToast(statusInfo);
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


    /**
     * 支付宝
     */

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * These values go to the server as payWay and pick which SDK handles the response.
     */
    final int WXPAY = 2;
    final int ALIPAY = 1;

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there. That
     * lets it show toasts and finish after the worker thread posts the Alipay result.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showEdnToast("支付宝支付成功");
                        finish();
                    } else {
                        showEdnToast("支付宝支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝支付业务
     *
     * @param orderInfo 报文
     */

    public void payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the user leaves the Alipay flow, which is why it runs on its
                // own thread. The true argument asks the SDK to show its loading view.
                PayTask alipay = new PayTask(PayAct.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // Tagged with SDK_PAY_FLAG so the handler's switch recognizes it; any other what
                // value is ignored.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
