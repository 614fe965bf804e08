/*
 * Gives screen sizes in px from the application's DisplayMetrics, reached through IApplication so
 * no Context is needed. It looks up the status bar height through a given context. It also holds
 * the keyboard height as shared static state that one caller sets and others read.
 */
package com.obrinor.app.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.obrinor.app.IApplication;

/**
 * 屏幕尺寸工具，除getStatusHeight外都取应用的DisplayMetrics
 */
public class DisplayUtil {

    /**
     * Soft keyboard height in px measured by KeyboardLayout; 0 until measured.
     */
    private static int keyboardHeight;

    private static DisplayMetrics getMetrics() {
        return IApplication.getInstance().getResources().getDisplayMetrics();
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, and
        // adding 0.5 gives 5.
        return (int) (dp * getMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    public static int getKeyboardHeight() {
        return keyboardHeight;
    }

    public static void setKeyboardHeight(int height) {
        keyboardHeight = height;
    }

    /**
     * 状态栏高度(px)
     */
    public static int getStatusHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
