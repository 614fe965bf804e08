// Stand-in for the X5 web view: the old way to save cookies, handed on to the platform's CookieManager.flush().
package com.tencent.smtt.sdk;

public class CookieSyncManager {
    private static final CookieSyncManager instance = new CookieSyncManager();

    public static CookieSyncManager getInstance() {
        return instance;
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
