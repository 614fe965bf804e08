// Stand-in for the X5 web view: page progress callbacks, called by WebView from the platform's web view.
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
