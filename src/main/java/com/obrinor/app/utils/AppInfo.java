package com.obrinor.app.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrinor.app.BuildConfig;
import com.obrinor.app.IApplication;
import com.obrinor.app.cache.LocalDataFactory;

import java.io.File;
import java.util.List;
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
     * 检查更新。This build has no update service to ask, so the installed version is the newest one
     * known: the silent check (app start) shows nothing, the manual one (settings) says so.
     */
    public static void update(Activity activity, boolean silent) {
        if (!silent) {
            Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }
}
