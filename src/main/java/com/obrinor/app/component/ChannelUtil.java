/*
 * Returns the build flavor as the channel name; the context argument is not used.
 */
package com.obrinor.app.component;

import android.content.Context;

import com.obrinor.app.BuildConfig;

/**
 * 渠道号(统计用)，即构建的渠道(flavor)
 */
public class ChannelUtil {

    public static String getChannel(Context context) {
        return BuildConfig.FLAVOR;
    }
}
