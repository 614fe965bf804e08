package com.obrinor.app.business.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrinor.app.utils.Logger;

/**
 * Static helpers that open in-app pages with ACTION_VIEW intents on the amcustomerurl scheme.
 * Every exception is caught and dropped, so a bad URI or an unresolved intent does nothing and the
 * caller is not told.
 */
public class Ed2Act {
    private static String TAG = "obrinor_ed2act";
	
	/**
	 * 跳转一个本地页面
	 * @param ctx
	 * @param strUri
	 */
	public static void toUriLocal(Context ctx, String strUri) {
		toUri(ctx, "amcustomerurl://" + strUri);
	}

	/**
	 * 跳转一个本地页面，有返回结果
	 * @param ctx
	 * @param strUri
	 * @param reqCode
	 */
	public static void toUriLocalForResult(Context ctx, String strUri, int reqCode) {
		try {
			Uri uri = Uri.parse("amcustomerurl://" + strUri);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			jumpForResult(ctx, i, reqCode);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 跳转一个页面
	 * @param ctx
	 * @param strUri URI或URL，如果以 http:// 或 https:// 开头，则按URL处理，否则将首个 AMCustomerURL 替换为小写后按URI处理
	 */
	public static void toUri(Context ctx, String strUri) {
		try {
			// An http or https address is not handed to the system. It opens the in-app webview
			// page, with the address passed as the "url" extra.
			if (strUri.startsWith("http://") || strUri.startsWith("https://")) {
				toWebView(ctx, strUri);
			} else {
				// Only the first exact-case "AMCustomerURL" is lowercased. Later occurrences and
				// other casings stay as they are.
				Uri uri = Uri.parse(strUri.replaceFirst("AMCustomerURL", "amcustomerurl"));
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				jump(ctx, i);
			}
		} catch (Exception e) {
		}
	}

	static void jump(Context ctx, Intent intent) {
		try {
			ctx.startActivity(intent);
			markPageEvent(ctx, intent);
		} catch (Exception e) {
		}	
	}
	
	/**
	 * ctx must be an Activity. Otherwise the cast throws, and the jump is silently skipped.
	 */
	static void jumpForResult(Context ctx, Intent intent, int reqCode) {
		try {
			((Activity)ctx).startActivityForResult(intent, reqCode);
			markPageEvent(ctx, intent);
		} catch (Exception e) {
		}	
	}
	
	/**
	 * This only logs the calling page's data URI. It runs after the start call, so a start that
	 * throws logs nothing.
	 */
	private static void markPageEvent(Context ctx, Intent intent) {
		if(ctx instanceof Activity) {
			Activity act = (Activity)ctx;
			Intent preIntent = act.getIntent();
			Uri preUri = preIntent.getData();
			if(preUri!=null) {
				Logger.d(TAG, "parentUrl:" + preUri.toString());
			}
		} else {
			Logger.e(TAG, "context is not a activity instance");
		}
	}
	
	public static void toWebView(Context ctx, String url) {
		Uri uri = Uri.parse("amcustomerurl://webview");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		i.putExtra("url", url);
		jump(ctx, i);
	}
	

}
