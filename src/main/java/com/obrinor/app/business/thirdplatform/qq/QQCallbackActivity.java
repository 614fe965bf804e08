/*
 * Runs a QQ login through the Tencent SDK when started with the login operation in its intent, and
 * reports the outcome to ThirdPlatform.authorizeCallback. onCreate builds the shared Tencent
 * instance, then doOpreate reads the extra and calls login, which shows a loading dialog and
 * starts the SDK flow. The SDK result returns through onActivityResult to loginListener. On
 * success it sets the token on the instance, persists it, and then requests the user profile
 * through updateUserInfo. Every login outcome except the success toast of the share listener ends
 * by finishing the activity.
 */
package com.obrinor.app.business.thirdplatform.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.thirdplatform.ThirdPlatform;
import com.obrinor.app.component.view.LoadingDialog;
import com.obrinor.app.model.QQToken;
import com.obrinor.app.model.QQUserInfo;
import com.google.gson.Gson;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQCallbackActivity extends Activity {

	/**
	 * Intent extra key that doOpreate reads to pick the operation; its values are the constants
	 * below.
	 */
	public static final String QQCALLBACK_TYPE = "qqopreatetype";
	
	public static final int QQCALLBACK_TYPE_LOGIN = 1;
	public static final int QQCALLBACK_TYPE_SHARE_QQ = 2;
	public static final int QQCALLBACK_TYPE_SHARE_QQZONE = 3;
	
	
	/**
	 * Static so that the static initOpenidAndToken can write into it; each onCreate replaces it
	 * with a fresh instance.
	 */
	private static Tencent mTencent;
	private LoadingDialog loadingDialog = null;
	private int opreateType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before doOpreate because login, initOpenidAndToken and updateUserInfo all
		// dereference it.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		doOpreate();
	}
	private void doOpreate() {
		// A missing extra yields 0, which matches no case, so nothing is started.
		opreateType = getIntent().getIntExtra(QQCALLBACK_TYPE, 0);
		switch (opreateType) {
			case QQCALLBACK_TYPE_LOGIN:
				login();
				break;
			default:
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding with loginListener is what delivers the SDK's login result to onComplete,
		// onError or onCancel.
		Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
	}
	private void login() {
		showLoadingDialog("");
		mTencent.login(this, "all", loginListener);
	}
	
	/**
	 * onComplete must call initOpenidAndToken before updateUserInfo, since updateUserInfo only
	 * proceeds when mTencent reports a valid session.
	 */
	private IUiListener loginListener = new IUiListener() {

		@Override
		public void onComplete(Object value) {
			JSONObject values = (JSONObject) value;
			initOpenidAndToken(values);
			Gson gson = new Gson();
			// The same login JSON is mapped by Gson into QQToken for persistence through QQUtils.
			QQToken qqToken = gson.fromJson(values.toString(), QQToken.class);
			QQUtils.writeTencentToken(qqToken);
			updateUserInfo();
		}

		@Override
		public void onError(UiError error) {
			if (ThirdPlatform.authorizeCallback != null) {
				ThirdPlatform.authorizeCallback.onCancel(ThirdPlatform.PlatformType.QQ, error.errorMessage);
			}
			loadingDialog.dismiss();
			finish();
		}

		@Override
		public void onCancel() {
			if (ThirdPlatform.authorizeCallback != null) {
			}
			loadingDialog.dismiss();
			finish();
		}
		
	};
	
	/**
	 * getString throws when a key is absent; the exception is swallowed and mTencent keeps its
	 * previous token. The token is set only when all three values are non-empty, so an empty
	 * openid leaves the session unset.
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}
	
	private void updateUserInfo() {
		// The profile request is made only when the token set during login produced a valid
		// session.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				
				@Override
				public void onError(UiError e) {
					dismissLoadingDialog();
					if (ThirdPlatform.authorizeCallback != null) {
						ThirdPlatform.authorizeCallback.onCancel(ThirdPlatform.PlatformType.QQ, "授权失败");
					}
					loadingDialog.dismiss();
					finish();
				}

				@Override
				public void onComplete(final Object response) {
					dismissLoadingDialog();
					JSONObject jobj = (JSONObject) response;
					Gson gson = new Gson();
					// The profile JSON becomes a QQUserInfo, which is persisted before being
					// handed to the callback as the login result.
					QQUserInfo qqUserInfo = gson.fromJson(jobj.toString(), QQUserInfo.class);
					QQUtils.writeQQUser(qqUserInfo);
					if (ThirdPlatform.authorizeCallback != null) {
						ThirdPlatform.authorizeCallback.onComplete(ThirdPlatform.PlatformType.QQ, qqUserInfo);
					}
					loadingDialog.dismiss();
					finish();
				}

				@Override
				public void onCancel() {
					dismissLoadingDialog();
					if (ThirdPlatform.authorizeCallback != null) {
						ThirdPlatform.authorizeCallback.onCancel(ThirdPlatform.PlatformType.QQ, "授权失败");
					}
					loadingDialog.dismiss();
					finish();
				}
			};
			UserInfo mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
			
		}
	}
	
	/**
	 * Creates the dialog lazily and reuses it for every later call.
	 */
	public void showLoadingDialog(String str) {
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(this);
		loadingDialog.setTextTitle(str);
		loadingDialog.show();
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}
	
	public void shareText(){ 
		final Bundle params = new Bundle(); 
		params.putInt("req_type", 1); 
		params.putString("title", "要分享的标题"); 
		params.putString("summary", "要分享的摘要"); 
		params.putString("targetUrl", "http://www.qq.com/news/1.html"); 
		params.putString("imageUrl", "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif"); 
		params.putString("appName", "测试应用222222"); 
		mTencent.shareToQQ(this, params, new BaseShareListner()); 
	}
	
	public void shareImage(String imgurl){ 
		final Bundle params = new Bundle(); 
		params.putString("imageLocalUrl", imgurl);
		params.putString("appName", "返回");
		// 5 = image share type
		params.putInt("req_type", 5); 
		mTencent.shareToQQ(this, params, new BaseShareListner()); 
	}
	/**
	 * On success it only shows a toast and keeps the activity open; on error or cancel it finishes
	 * the activity.
	 */
	private class BaseShareListner implements IUiListener{

		@Override
		public void onComplete(Object o) {
			JSONObject object = (JSONObject) o;
			UIHelper.showEdnToast("分享成功");
		}

		@Override
		public void onError(UiError uiError) {
			finish();
		}

		@Override
		public void onCancel() {
			finish();
		}
		
	}
}
