/*
 * Single shared helper that starts WeChat Pay from server-signed order fields and reports whether
 * the WeChat client is installed. startPay copies every signing field of a PayModel into a PayReq
 * and sends it through an IWXAPI built for the given context. Installation checks go through
 * WXUtils' shared API object instead. Because getInstance hands every caller the same object, the
 * api field and the listener are shared app-wide.
 */
package com.obrinor.app.business.pay;

import android.content.Context;

import com.obrinor.app.business.thirdplatform.WXUtils;
import com.obrinor.app.model.PayModel;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayUtil {
    private IWXAPI api;

    private final String ORDER_URL = "";
    private final String QUERY_PAY_URL = "";

    private PayListener payListener;

    private static WXPayUtil wxPayUtil;

    private WXPayUtil() {
    }

    /**
     * Created on the first call; every later call returns that same object.
     */
    public static WXPayUtil getInstance(){
        if(null==wxPayUtil){
            wxPayUtil=new WXPayUtil();
        }
        return wxPayUtil;
    }

    /**
     * Within this class only onReqPaySuccess and onReqPayFailure are ever called.
     */
    public interface PayListener {
        public void onReqPaySuccess();

        public void onReqPayFailure();

        public void onReqOrderSucess();

        public void onReqOrderFailure();

    }

    /**
     * 开始微信支付
     *
     * @param context
     * @param payModel 签名实体
     */
    public void startPay(Context context,PayModel payModel) {
        // A new IWXAPI replaces the field on each call, bound to the context passed in.
        api=WXAPIFactory.createWXAPI(context,  "YOUR_WX_APP_ID");
        PayReq req = new PayReq();
        // The sign was computed over these server values, so they must be copied unchanged and
        // field for field.
        req.appId = payModel.wxAppid;
        req.partnerId = payModel.wxPartnerid;
        req.prepayId = payModel.wxPrepayid;
        req.nonceStr = payModel.wxNoncestr;
        req.timeStamp = payModel.wxTimestamp;
        req.packageValue = payModel.wxPackage;
        req.sign = payModel.wxSign;
        // WeChat passes extData through untouched and returns it with the payment response.
        req.extData = "app data"; // optional
        // This only hands the request to the WeChat client; the payment outcome is not returned by
        // this call.
        api.sendReq(req);
    }

    /**
     * 查询微信支付结果
     */
    private void queryPay(String id) {
        RequestImp request = new RequestImp();
        JSONObject body = new JSONObject();
        try {
            body.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.setRequestBody(body);
        NetClient.post("", request, new HttpDataCallback() {
            @Override
            public void onSuccess(Object data) {
                if (payListener != null) {
                    payListener.onReqPaySuccess();

                }
            }

            @Override
            public void onFailure(int status, String statusInfo) {
                if (payListener != null) {
                    payListener.onReqPayFailure();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
            }
        });

    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    public boolean isInstallWX(){
        // Uses WXUtils.wxApi rather than the api field, so it works before any startPay call.
        return WXUtils.wxApi.isWXAppInstalled();
    }
}
