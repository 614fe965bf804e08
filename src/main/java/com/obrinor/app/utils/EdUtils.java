/*
 * Static helpers for a permission check, a click debounce shared by the whole process, and lookup
 * of integer resource ids by field name through reflection.
 */
package com.obrinor.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Binder;

import java.lang.reflect.Field;

public class EdUtils {
    private static long lastClickTime;

	/**
	 * 权限检查
	 * 
	 * @param context
	 * @param premission
	 * @return
	 */
	public static boolean checkPermission(Context context, String premission) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pack = pm.getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			String[] permissionNames = pack.requestedPermissions;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		context.checkCallingOrSelfPermission(premission);
		// Checks the permission for the pid and uid of the current Binder call; outside an
		// incoming call these are this process's own ids.
		if (PackageManager.PERMISSION_GRANTED == context.checkPermission(premission,
				Binder.getCallingPid(), Binder.getCallingUid())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 防止快速点击
	 * @return
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// lastClickTime starts at 0, so on the first call the gap is huge and the result is false.
		long timeD = time - lastClickTime;
		// Updated on every call, including ones that return true, so tapping every 0.9 s keeps
		// returning true.
		lastClickTime = time;
		if (timeD <= 1000) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取资源 Id
	 * @param cls
	 * @param name
	 * @return
	 */
	public static int getResourceId(Class cls, String name) {
        int idval = 0;
        try {
            Field idField = cls.getField(name);
            // Reads the static field with a null receiver; any failure, such as a missing field or
            // a non-numeric value, leaves the result at 0.
            idval = Integer.parseInt(idField.get(null).toString()); 
        } catch (Exception e) {
            e.printStackTrace();
        }

       return idval;
    }
}
