// Stand-in for the LeCloud player skin: the screen size in pixels.
package com.lecloud.skin.ui.utils;

import android.content.Context;

public class ScreenUtils {

    public static int getWight(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
