// Stand-in for the Umeng feedback SDK's helper (obfuscated name kept): where the picture of an image reply is kept on the device.
package com.umeng.fb.util;

import android.content.Context;

import java.io.File;

public class c {

    /** The file for the picture of the reply with this id; its folder is made if missing. */
    public static String b(Context context, String replyId) {
        File dir = new File(context.getFilesDir(), "umeng_fb_image");
        dir.mkdirs();
        return new File(dir, replyId).getAbsolutePath();
    }
}
