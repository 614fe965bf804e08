/*
 * Receives the result of a Weibo authorization as a Bundle and turns it into a SinaUser plus an
 * OAuth token. If the nickname or uid is missing, it first fills them through a users/show
 * request. handleSinaInfo then stores both and reports to ThirdPlatform.authorizeCallback. Every
 * terminal path casts context to Activity and finishes it, so the listener must be built with an
 * Activity. Failure paths also post an Intent carrying the original bundle and source on EventBus.
 * setSource must be called before authorization completes, because handleSinaInfo reads the
 * source.
 */
package com.obrinor.app.business.thirdplatform.sinawb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrinor.app.IApplication;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.thirdplatform.ThirdPlatform;
import com.obrinor.app.model.Bound;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.SinaUser;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaAuthListner implements WeiboAuthListener {
        
        private Context context;
        
        /**
         * Defaults to 0. Only the value 4 triggers the bound-account check in handleSinaInfo.
         */
        private int source;
        
        public SinaAuthListner(Context context){
        	this.context = context;
        }

        @Override
        public void onComplete(Bundle values) {
        	saveSinaTokenAndUser(values);
        }

        @Override
        public void onCancel() {
        	if (ThirdPlatform.authorizeCallback != null) {
			}
        	((Activity)context).finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	if (ThirdPlatform.authorizeCallback != null) {
				ThirdPlatform.authorizeCallback.onCancel(ThirdPlatform.PlatformType.SINA, e.getMessage());
			}
        	((Activity)context).finish();
        }
        
        public void setSource(int source) {
        	this.source = source;
        }
        
        private void saveSinaTokenAndUser(final Bundle values) {
			// The token and the user are parsed from the same bundle. Token validity is checked
			// only later, in handleSinaInfo, after any lookup has finished.
			final Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			final SinaUser sinaUser = parseSinaUser(values);
			
			// Missing nickname or uid: look the user up on the Weibo API first
			if (TextUtils.isEmpty(sinaUser.nikeName) || TextUtils.isEmpty(sinaUser.uid)) {
				// Chooses the lookup key. With an empty nickname and uid "123", the query is
				// "uid=123". When the nickname is present and the uid is empty, the query uses
				// screen_name with the nickname URI-encoded.
				final String type;
				if (TextUtils.isEmpty(sinaUser.nikeName)) type = "uid=" + sinaUser.uid;
				else type = "screen_name=" + Uri.encode(sinaUser.nikeName);
				NetClient.getOutSide("https://api.weibo.com/2/users/show.json?access_token=" + sinaUser.access_token + "&" + type, new HttpDataCallback<String>() {
					@Override
					public void onSuccess(String result) {
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// optString gives an empty string for absent keys, so these
								// assignments overwrite the bundle's values even when the response
								// lacks a field.
								sinaUser.nikeName = jsonObject.optString("screen_name");
								sinaUser.uid = jsonObject.optString("idstr");
								sinaUser.userName = jsonObject.optString("name");
								sinaUser.userIcon = jsonObject.optString("profile_image_url");
								handleSinaInfo(mAccessToken, sinaUser, values);
							} catch (JSONException e) {
								e.printStackTrace();
								// The parse-failure path repeats the invalid-session path: it
								// posts the bundle and source, reports a cancel, and finishes the
								// activity.
								Intent intent = new Intent();
								intent.putExtras(values);
								intent.putExtra("source", source);
								EventBus.getDefault().post(intent);
								if (ThirdPlatform.authorizeCallback != null) {
									ThirdPlatform.authorizeCallback.onCancel(ThirdPlatform.PlatformType.SINA, "授权失败");
						        }
								((Activity)context).finish();
							}
						}
					}
					@Override
					public void onFailure(int code, String result) {
						UIHelper.showEdnToast(result);
						Intent intent = new Intent();
						intent.putExtras(values);
						intent.putExtra("source", source);
						EventBus.getDefault().post(intent);
						if (ThirdPlatform.authorizeCallback != null) {
							ThirdPlatform.authorizeCallback.onCancel(ThirdPlatform.PlatformType.SINA, "授权失败");
				        }
						((Activity)context).finish();
					}
					@Override
					public void onStart() {
						// onStart and onFinish bracket the request with a loading dialog, but only
						// when the context is a SinaAutherActivity.
						if (context instanceof SinaAutherActivity) {
							((SinaAutherActivity)context).showLoadingDialog("");
						}
					}
					@Override
					public void onFinish() {
						if (context instanceof SinaAutherActivity) {
							((SinaAutherActivity)context).dismissLoadingDialog();
						}
					}
				});
			} else {
				handleSinaInfo(mAccessToken, sinaUser, values);
			}
		}
        
        private void handleSinaInfo(Oauth2AccessToken mAccessToken, SinaUser sinaUser, final Bundle values) {
        	LoginUser loginUser = IApplication.getInstance().getLoginUser();
			if (mAccessToken.isSessionValid()) {
				// With source 4, the token and user are stored only when the logged-in user has no
				// Sina binding or is bound to this same uid. Example: a bound entry with userType
				// 2 and outerId "A", plus an incoming uid "B", skips storage. The success toast
				// and onComplete still follow.
				if (source == 4) {
						// Only store the token if no other Sina account is bound to this user
						if (loginUser.bound == null || loginUser.bound.size() == 0 || !isBoundSina() || isSameBoundSina(sinaUser.uid) ) {
							AccessTokenKeeper.writeAccessToken(context, mAccessToken);
							SinaUserReader.setSinaUser(sinaUser);
						}
				} else {
					AccessTokenKeeper.writeAccessToken(context, mAccessToken);
					SinaUserReader.setSinaUser(sinaUser);
				}
				UIHelper.showEdnToast("授权成功");
				if (ThirdPlatform.authorizeCallback != null) {
					ThirdPlatform.authorizeCallback.onComplete(ThirdPlatform.PlatformType.SINA, sinaUser);
		        }
				((Activity)context).finish();
			} else {
				// An invalid session is handled as a failure: listeners receive the original
				// bundle and the source on EventBus, and the callback receives a cancel.
				Intent intent = new Intent();
				intent.putExtras(values);
				intent.putExtra("source", source);
				EventBus.getDefault().post(intent);
				if (ThirdPlatform.authorizeCallback != null) {
					ThirdPlatform.authorizeCallback.onCancel(ThirdPlatform.PlatformType.SINA, "授权失败");
		        }
				((Activity)context).finish();
			}
		}
        
        /**
         * Matches the uid against the outerId of any bound entry, whatever its userType. Entries
         * with an empty outerId are skipped.
         */
        private boolean isSameBoundSina(String openid) {
			LoginUser loginUser = IApplication.getInstance().getLoginUser();
			if (loginUser == null || loginUser.bound == null) return false;
			for (int i = 0; i < loginUser.bound.size(); i++) {
				Bound bd = loginUser.bound.get(i);
				if (!TextUtils.isEmpty(bd.outerId) && bd.outerId.equals(openid))
					return true;
			}
			return false;
		}
        
		/**
		 * Each key that is missing from the bundle leaves the matching field null. Null fields are
		 * the case that sends saveSinaTokenAndUser into the lookup.
		 */
		private SinaUser parseSinaUser(Bundle values) {
			SinaUser sinaUser= new SinaUser();
			sinaUser.access_token = values.getString("access_token");
			sinaUser.refresh_token = values.getString("refresh_token");
			sinaUser.expires_in = values.getString("expires_in");
			sinaUser.nikeName = values.getString("com.sina.weibo.intent.extra.NICK_NAME");
			sinaUser.userName = values.getString("userName");
			sinaUser.userIcon = values.getString("com.sina.weibo.intent.extra.USER_ICON");
			sinaUser.uid = values.getString("uid");
			return sinaUser;
		}
		
		/**
		 * Returns true as soon as any bound entry has userType 2, and false for a missing user or
		 * a missing list.
		 */
		private boolean isBoundSina() {
			LoginUser loginUser = IApplication.getInstance().getLoginUser();
			if (loginUser == null || loginUser.bound == null) return false;
			for (int i = 0; i < loginUser.bound.size(); i++) {
				Bound bd = loginUser.bound.get(i);
				// 2 = Sina account type
				if (bd.userType == 2) return true;
			}
			return false;
		}
}
