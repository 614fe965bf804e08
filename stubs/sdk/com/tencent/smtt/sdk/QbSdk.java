// Stand-in for the X5 web view: there is no X5 core to load, so WebView always uses the platform's web view.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public enum WebviewInitType {
        FIRSTUSE_AND_PRELOAD
    }

    public interface PreInitCallback {
        void onCoreInitFinished();

        /** isX5Core: false, the platform's web view is used. */
        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, WebviewInitType type, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
