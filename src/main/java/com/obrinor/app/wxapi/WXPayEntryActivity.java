package com.obrinor.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obrinor.app.business.thirdplatform.ShareUtil;
import com.obrinor.app.model.event.EventPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

/**
 * WeChat pay callback: WeChat opens it with the answer to the PayReq of WXPayUtil.startPay, and the
 * answer goes to PayAct as an EventPay (1 paid, 2 cancelled, 0 not paid).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareUtil.getInstanse(this).initWX(this);
		ShareUtil.getInstanse(this).getIwxapi().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		ShareUtil.getInstanse(this).getIwxapi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			int status = resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? 2 : 0;
			EventBus.getDefault().post(new EventPay(status));
		}
		finish();
	}
}
