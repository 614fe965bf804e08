// Stand-in for the LeCloud player skin: finds a layout of the app by name.
package com.lecloud.skin.ui.utils;

import android.content.Context;

public class ReUtils {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
