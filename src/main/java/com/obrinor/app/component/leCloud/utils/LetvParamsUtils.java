/*
 * Static helpers that prepare input for the LeCloud player used by LePlayVideoActivity.
 * setVodParams packs the given video id and check code together with fixed values into a new
 * Bundle. computeContainerSize gives the player view layout params the size of the screen,
 * centered in a RelativeLayout. setLiveParams and setActionLiveParams each return a new, empty
 * Bundle.
 */
package com.obrinor.app.component.leCloud.utils;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.obrinor.app.utils.DisplayUtil;

/**
 * Description: 乐视云工具类
 */
public class LetvParamsUtils {

	public static final String PLAY_UUID = "YOUR_PLAY_UUID";//SDK的唯一标识
	public static final String USER_KEY = "YOUR_USER_KEY";//乐视云平台上面的一个编号
	public static final String IS_LOCAL_PANO ="local_pano" ;//播放全景的key
	/**
	 * 播放直播时传入的参数
	 * 
	 * @param streamId
	 * @param liveId
	 * @param isHls
	 * @param isLetv
	 */
	public static Bundle setLiveParams(String streamId, String liveId, boolean isHls, boolean isLetv) {
		Bundle mBundle = new Bundle();
		return mBundle;
	}
	
	
	/**
	 * Returns a new Bundle on each call; vuid and checkCode are stored exactly as passed,
	 * including null, and every other key gets a fixed value.
	 */
	public static Bundle setVodParams(String vuid, String checkCode, String playName){
		Bundle mBundle = new Bundle();
		mBundle.putInt("playMode", 10000);
		mBundle.putString("uuid", PLAY_UUID);
		mBundle.putString("vuid", vuid);
		mBundle.putString("checkCode", checkCode);
		mBundle.putString("payname", "0");
		mBundle.putString("userkey", USER_KEY);
		mBundle.putString("businessline", "101");
		mBundle.putString("pu", "");
		return mBundle;
	}
	
	/**
	 * 播放直播时传入的参数
	 * 
	 * @param actionId
	 */
	public static Bundle setActionLiveParams(String actionId, boolean useHls) {
		Bundle mBundle = new Bundle();
		return mBundle;
	}

	/**
	 * 自适应
	 */
	public static RelativeLayout.LayoutParams computeContainerSize() {
		// The width and height are read once at call time, for example 1080 by 1920 on a portrait
		// screen, and replace the MATCH_PARENT values given to the constructor; after a rotation,
		// the params keep the old size unless this is called again.
		int screenW = DisplayUtil.getScreenWidth();
		int screenH = DisplayUtil.getScreenHeight();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.width = screenW;
		params.height = screenH;
		// Takes effect only when the params are used inside a RelativeLayout, which centers the
		// child within its parent.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}
}
