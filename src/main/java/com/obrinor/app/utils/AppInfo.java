package com.obrinor.app.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obrinor.app.BuildConfig;
import com.obrinor.app.IApplication;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 应用和设备信息
 */
public class AppInfo {

    /**
     * 进程名，找不到该pid时为null
     */
    public static String getAppName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) return info.processName;
            }
        }
        return null;
    }

    /**
     * True when the running package is this app's own application id.
     */
    public static boolean isMineApp(Context context) {
        return BuildConfig.APPLICATION_ID.equals(context.getPackageName());
    }

    public static int getNumCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The device's ANDROID_ID; where the device has none, a random id made once and kept in SP
     * under sp_device_id.
     */
    public static String getUniqueDeviceID() {
        String id = Settings.Secure.getString(IApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = (String) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).find("sp_device_id");
            if (id == null) {
                id = UUID.randomUUID().toString();
                LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("sp_device_id", id);
            }
        }
        return id;
    }

    /**
     * e.g. "ObrinorApp/1.1.0 (Android 6.0; MI 5)"
     */
    public static String getUserAgent() {
        return "ObrinorApp/" + getVersionName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The translucent status bar (BaseActivity, KitKat and later) lets content start under the
     * status bar, so toolbars add its height.
     */
    public static boolean needAddStatusBaeHeight() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 检查更新: asks the backend for a version newer than the installed one. A newer one is offered
     * in a dialog with its name and notes, and confirming opens its APK address in the app's
     * browser, which downloads and installs it. Up to date or failed, only the manual check (settings)
     * says so; the silent one (app start) shows nothing.
     */
    public static void update(final Activity activity, final boolean silent) {
        RequestImp imp = new RequestImp();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("versionCode", getVersionCode());
        map.put("versionName", getVersionName());
        imp.setRequestBody(new JSONObject(map));
        NetClient.post("v3/app/version", imp, Map.class, new DefHttpDataCallBack<Map>() {
            @Override
            public void onSuccess(final Map data) {
                if (data != null) {
                    UIHelper.showCenterDialogWithCancleCallback(activity, "发现新版本 " + data.get("versionName") + "\n" + data.get("notes"),
                            null, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIHelper.openBrowser(activity, (String) data.get("apkUrl"), null);
                                }
                            }, null, true);
                } else if (!silent) {
                    Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!silent) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
