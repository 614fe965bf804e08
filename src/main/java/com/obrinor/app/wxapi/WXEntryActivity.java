/*
 * Receives WeChat SDK results for login and sharing and turns them into calls on
 * ThirdPlatform.authorizeCallback, toasts and an EventBus share event. onCreate and onNewIntent
 * hand each incoming intent to the shared IWXAPI from ShareUtil, which calls back onReq or onResp
 * on this activity. A successful login response starts a two-step HTTP chain: the authorization
 * code is exchanged for a token, the token is stored, then the user profile is fetched, stored and
 * passed to the callback. WXAUTHOUSUCCESS records whether a result was handled, and onDestroy
 * sends a cancel whenever it is still false.
 */
package com.obrinor.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.obrinor.app.IApplication;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.thirdplatform.ShareUtil;
import com.obrinor.app.business.thirdplatform.ThirdPlatform;
import com.obrinor.app.business.thirdplatform.WXUtils;
import com.obrinor.app.component.view.LoadingDialog;
import com.obrinor.app.event.ThirdShareEvent;
import com.obrinor.app.model.WXAccessTokenBean;
import com.obrinor.app.model.WXUserInfo;
import com.obrinor.app.model.WxTokenReader;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	/**
	 * Set true once a terminal result has been handled so onDestroy does not report a cancel; the
	 * failure paths of the login chain set it false.
	 */
	public boolean WXAUTHOUSUCCESS = false;
	public boolean WXAUTHOUCANCLE = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareUtil.getInstanse(this).initWX(this);
		// The SDK parses the launch intent and calls onReq or onResp with this activity as
		// handler.
		ShareUtil.getInstanse(this).getIwxapi().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the newest delivery when the running activity is
		// reused.
		setIntent(intent);
		ShareUtil.getInstanse(this).getIwxapi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
			case 3: // COMMAND_GETMESSAGE_FROM_WX
				UIHelper.showNormToast("onReq COMMAND_GETMESSAGE_FROM_WX");
				break;
			case 4: // COMMAND_SHOWMESSAGE_FROM_WX
				UIHelper.showNormToast("onReq COMMAND_SHOWMESSAGE_FROM_WX");
				break;
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {

		System.out.println("");
		switch (resp.errCode) {
		// A denied login is reported as a cancel carrying the SDK error text; the flag is set true
		// so onDestroy does not report it again.
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			UIHelper.showNormToast(resp.errStr);
			WXAUTHOUSUCCESS = true;
			WXAUTHOUCANCLE = false;
			if (ThirdPlatform.authorizeCallback != null) {
				ThirdPlatform.authorizeCallback.onCancel(
						ThirdPlatform.PlatformType.WECHAT, resp.errStr);
			} else {
				UIHelper.showNormToast(resp.errStr);
			}
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// Cancel resets inviteType to 0 and marks the result handled before notifying the
			// callback.
			IApplication.getInstance().inviteType=0;
			WXAUTHOUCANCLE = true;
			WXAUTHOUSUCCESS = true;
			if (ThirdPlatform.authorizeCallback != null) {
				ThirdPlatform.authorizeCallback.onCancel(
						ThirdPlatform.PlatformType.WECHAT, resp.errStr);
			}
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			// Only SendAuth.Resp results go to the token exchange, and finishing is left to that
			// chain; every other successful response is treated as a completed share.
			if (resp instanceof SendAuth.Resp) {// 授权
				WXAUTHOUCANCLE = false;
				opreateAuthResp((SendAuth.Resp) resp);
			} else {// 分享
				// inviteType 1 takes a shorter path: a toast and a reset to 0, with no callback
				// and no ThirdShareEvent.
				if(IApplication.getInstance().inviteType==1){
					UIHelper.showNormToast("");
					IApplication.getInstance().inviteType = 0;
				}else{
					if (ThirdPlatform.authorizeCallback != null) {
						ThirdPlatform.authorizeCallback.onComplete(
								ThirdPlatform.PlatformType.WECHAT, "");
					} else {
						UIHelper.showNormToast("");
					}
					EventBus.getDefault().post(new ThirdShareEvent(ThirdPlatform.PlatformType.WECHAT, true));
				}
				
				WXAUTHOUSUCCESS = true;
				finish();
			}
			break;
		default:
			// 发送失败、不支持等: onDestroy 通知取消
			finish();
			break;
		}
	}

	/**
	 * Exchanges the authorization code for a token while a loading dialog is shown; the network
	 * callbacks below decide when the activity finishes.
	 */
	private void opreateAuthResp(SendAuth.Resp resp) {
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&grant_type=authorization_code&code="
				+ resp.code;

		NetClient.getOutSide(url, new HttpDataCallback<String>() {

			@Override
			public void onFinish() {
				WXEntryActivity.this.dismissLoadingDialog();
			}

			@Override
			public void onStart() {
				WXEntryActivity.this.showLoadingDialog("");
			}

			@Override
			public void onSuccess(String t) {
				try {
					Gson gson = new Gson();
					WXAccessTokenBean.Success succToken = gson.fromJson(
							t,
							new TypeToken<WXAccessTokenBean.Success>() {
							}.getType());
					// If the body parses to null, no callback runs and this method does not finish
					// the activity.
					if (succToken != null) {
						// The current time is stamped on the token before WxTokenReader stores it.
						succToken.lastRefreshTokenTime = System
								.currentTimeMillis();
						WxTokenReader.setWxToken(succToken);
						// The profile request uses the openid and access_token from the token just
						// received.
						WXUtils.getWxUserInfo(
								succToken.openid,
								succToken.access_token,
								new DefHttpDataCallBack<String>() {

									@Override
									public void onSuccess(String t) {
										WXUserInfo wxUser = null;
										try {
											Gson gson = new Gson();
											wxUser = gson
													.fromJson(
															t,
															new TypeToken<WXUserInfo>() {
															}.getType());
											// The profile is stored before the callback sees it; a
											// parse or store failure goes to the cancel path with
											// the flag left false.
											WxTokenReader.writeWxUser(wxUser);
										}catch (Exception e) {
											IApplication.getInstance().inviteType=0;
											WXAUTHOUSUCCESS = false;
											if (ThirdPlatform.authorizeCallback != null) {
												ThirdPlatform.authorizeCallback.onCancel(
														ThirdPlatform.PlatformType.WECHAT, "");
											} else {
												UIHelper.showNormToast("");
											}
											WXEntryActivity.this.finish();
											return;
										}

										UIHelper.showEdnToast("\u5fae\u4fe1\u6388\u6743\u6210\u529f");
										// Setting the flag before finish keeps onDestroy from
										// reporting a cancel after this success.
										WXAUTHOUSUCCESS = true;
										if (ThirdPlatform.authorizeCallback != null) {
											ThirdPlatform.authorizeCallback
													.onComplete(
															ThirdPlatform.PlatformType.WECHAT,
															wxUser);
										}
										WXEntryActivity.this.finish();
									}

									@Override
									public void onFailure(int error,
											String msg) {
										// A failed profile request gets the same cancel handling
										// as a profile parse error.
										super.onFailure(error, msg);
										IApplication.getInstance().inviteType=0;
										WXAUTHOUSUCCESS = false;
										if (ThirdPlatform.authorizeCallback != null) {
											ThirdPlatform.authorizeCallback.onCancel(
													ThirdPlatform.PlatformType.WECHAT, "");
										} else {
											UIHelper.showNormToast("");
										}
										WXEntryActivity.this.finish();
									}

								});
					}
				} catch (Exception e) {
					// Any exception while parsing or storing the token, or while starting the
					// profile request, ends in this cancel path.
					WXAUTHOUSUCCESS = false;
					IApplication.getInstance().inviteType=0;
					if (ThirdPlatform.authorizeCallback != null) {
						ThirdPlatform.authorizeCallback.onCancel(
								ThirdPlatform.PlatformType.WECHAT, "");
					} else {
						UIHelper.showNormToast("");
					}
					WXEntryActivity.this.finish();
				}
			}

			@Override
			public void onFailure(int error, String msg) {
				// A failed token request logs the message and takes the same cancel path.
				Logger.e("", "" + msg);
				IApplication.getInstance().inviteType=0;
				WXAUTHOUSUCCESS = false;
				if (ThirdPlatform.authorizeCallback != null) {
					ThirdPlatform.authorizeCallback.onCancel(
							ThirdPlatform.PlatformType.WECHAT, "");
				} else {
					UIHelper.showNormToast("");
				}
				WXEntryActivity.this.finish();
			}
		});
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;
		// The cast requires mediaObject to be a WXAppExtendObject; any other type throws
		// ClassCastException.
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

		StringBuffer msg = new StringBuffer(); // 组织一个待显示的消息内容
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);

		Toast.makeText(this, "goToShowMsg()", Toast.LENGTH_SHORT).show();
	}

	private void goToGetMsg() {
		Toast.makeText(this, "goToGetMsg()", Toast.LENGTH_SHORT).show();
	}

	private LoadingDialog loadingDialog = null;

	/**
	 * The dialog is created on first use and reused afterwards; each call only updates its title
	 * and shows it.
	 */
	public void showLoadingDialog(String text) {
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(this);
		loadingDialog.setTextTitle(text);
		loadingDialog.show();
	}

	public void dismissLoadingDialog() {
		// Does nothing when no dialog was ever created or it is already hidden.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Any exit without a handled result, such as a back press, is reported to the callback as
		// a cancel.
		if(!WXAUTHOUSUCCESS){
			IApplication.getInstance().inviteType=0;
			if (ThirdPlatform.authorizeCallback != null) {
				ThirdPlatform.authorizeCallback.onCancel(
						ThirdPlatform.PlatformType.WECHAT, "");
			} else {
				 UIHelper.showNormToast("");
			}
		}
		super.onDestroy();
	}
	

}
