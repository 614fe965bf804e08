/*
 * Forwards to android.util.Log only when BuildConfig.LOG_DEBUG is true, so builds with it off
 * print nothing; String.valueOf turns a null message into the text null instead of failing.
 */
package com.obrinor.app.utils;

import android.util.Log;

import com.obrinor.app.BuildConfig;

/**
 * 日志，只在BuildConfig.LOG_DEBUG为true时输出
 */
public class Logger {

    public static void d(String tag, Object msg) {
        if (BuildConfig.LOG_DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        if (BuildConfig.LOG_DEBUG) Log.e(tag, String.valueOf(msg), t);
    }
}
