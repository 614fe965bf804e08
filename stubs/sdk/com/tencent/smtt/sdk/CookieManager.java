// Stand-in for the X5 web view: its cookie store, handed on to the platform's CookieManager.
package com.tencent.smtt.sdk;

/**
 * Every call goes to the platform's CookieManager, unlike X5, which keeps cookies in its own
 * core's store once that core is loaded.
 */
public class CookieManager {
    private static final CookieManager instance = new CookieManager();

    public static CookieManager getInstance() {
        return instance;
    }

    private static android.webkit.CookieManager platform() {
        return android.webkit.CookieManager.getInstance();
    }

    private static android.webkit.ValueCallback<Boolean> platform(final ValueCallback<Boolean> callback) {
        return new android.webkit.ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                callback.onReceiveValue(value);
            }
        };
    }

    public void setAcceptCookie(boolean accept) {
        platform().setAcceptCookie(accept);
    }

    public void removeSessionCookies(ValueCallback<Boolean> callback) {
        platform().removeSessionCookies(platform(callback));
    }

    public void removeSessionCookie() {
        platform().removeSessionCookie();
    }

    public void removeAllCookies(ValueCallback<Boolean> callback) {
        platform().removeAllCookies(platform(callback));
    }

    public void removeAllCookie() {
        platform().removeAllCookie();
    }

    public String getCookie(String url) {
        return platform().getCookie(url);
    }

    public void setCookie(String url, String value) {
        platform().setCookie(url, value);
    }

    public void flush() {
        platform().flush();
    }
}
