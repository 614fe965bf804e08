// Stand-in for the Umeng feedback SDK's helper (obfuscated name kept): whether a picked picture can be sent, that is, read.
package com.umeng.fb.image;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

public class b {

    public static boolean a(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
