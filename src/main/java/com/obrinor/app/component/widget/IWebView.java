/*
 * Wraps the SDK WebView with settings read from XML attributes, a chrome client driving an
 * optional thin progress bar, and a view client that routes links and may swap large images. The
 * constructor reads the attributes first, because defaultSetting depends on those flags. Callers
 * may then expose the AppObj bridge, whose methods open in-app screens, or a grab_obj listener
 * that grabInfoBySelf feeds with the page title, text and first image. syncCookie resets the
 * cookie store and writes app, version and login cookies for a URL, and onDestory tears the view
 * down.
 */
package com.obrinor.app.component.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.EDBrowser;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.model.AtInfo;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.AppInfo;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.Logger;
import com.obrinor.app.utils.NetWorkUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于腾讯webkit 封装WebView
 */
@SuppressLint("JavascriptInterface")
public class IWebView extends WebView {
    /**
     * 启用进度条
     */
    private boolean enableProgress;

    /**
     * 启用JS
     */
    private boolean enableJavaScript;
    /**
     * 启用缩放
     */
    private boolean enableZoom;
    /**
     * 进度条
     */
    private ProgressBar progressbar;
    /**
     * 开始y坐标
     */
    private int startY;
    /**
     * 启用cookie
     */
    private boolean enableCookie;
    /**
     * 启用AboutUrl 抓取相关信息
     */
    private boolean enableGrab;

    public IWebView(Context context) {
        this(context, null);
    }

    public IWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(attrs);
        defaultSetting();
    }

    /**
     * Styleable indices 0, 1 and 2 map to the progress bar, JavaScript and zoom flags; each is
     * false when not set in XML.
     */
    private void initAttr(AttributeSet attrs) {
        TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.IWebView);
        enableProgress = array.getBoolean(0, false);
        enableJavaScript = array.getBoolean(1, false);
        enableZoom = array.getBoolean(2, false);
        array.recycle();
    }

    private void defaultSetting() {
        WebSettings settings = getSettings();
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Zoom follows the attribute; built-in zoom handling is switched on below, but its
        // on-screen buttons are hidden.
        settings.setSupportZoom(enableZoom);
        //设置出现缩放工具
        settings.setBuiltInZoomControls(true);
        //设置是否支持javaScript
        settings.setJavaScriptEnabled(enableJavaScript);
        // 允许访问文件数据
        settings.setAllowFileAccess(true);
        //应用可以有缓存
        settings.setAppCacheEnabled(true);
        //开启 DOM storage
        settings.setDomStorageEnabled(true);
        //开启 database storage API功能
        settings.setDatabaseEnabled(true);
        // Connectivity is checked once, at construction: online, pages load normally; offline,
        // cached copies are used even if stale, and the network only when no copy exists.
        if (NetWorkUtil.netWorkConnection(getContext())) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // 增加UA标识
        String defaultUA = settings.getUserAgentString();
        // The contains check keeps the tag from being appended twice, giving a string like
        // "<default UA> ObrinorApp/<versionName>".
        if (!defaultUA.contains("ObrinorApp")) {
            settings.setUserAgentString(defaultUA.concat(" ObrinorApp/").concat(AppInfo.getVersionName()));
        }
        ///设置渲染的优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Empty or non-http URLs return false so the WebView handles them itself. URLs on
                // an own host load in this view and return true, while others go to
                // UIHelper.openLink, whose result decides whether loading here is cancelled.
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        // 站外链接交给浏览器页, 不在带 AppObj 的页面里打开
                        if (!EDBrowser.isOwnHost(url)) {
                            return UIHelper.openLink(getContext(), url);
                        }
                        webView.loadUrl(url);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Network images are allowed again once the page has finished.
                getSettings().setBlockNetworkImage(false);
                super.onPageFinished(webView, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                // A null result lets the request load as usual; only oversized images get a
                // substitute response.
                return ensureMemorySafely(url);
            }
        });
        // 说明开启了进度条
        if (enableProgress) {
            // The bar is inflated without a parent and added as a child spanning the full width, 2
            // dp tall.
            progressbar = (ProgressBar) LayoutInflater.from(this.getContext()).inflate(R.layout.widget_progress, null);
            FrameLayout.LayoutParams wbLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(2));
            addView(progressbar, wbLp);
        }
        requestFocus();
        requestFocusFromTouch();
    }

    /**
     * 启用Edooon JS调用功能
     */
    public void enableObrinorJS() {
        // JavaScript is forced on here regardless of the XML attribute, then the bridge is exposed
        // to pages as window.AppObj.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JavascriptInterface(getContext()), "AppObj");
    }

    public void setObrinorGrabJS(IGrabMessageFromWebView grabMessageFromWebView) {
        // Registers the listener as window.grab_obj; unlike enableObrinorJS it leaves the
        // JavaScript setting alone, and the chrome client clears enableGrab when a page reaches
        // 100%.
        enableGrab = true;
        addJavascriptInterface(grabMessageFromWebView, "grab_obj");
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * 同步Cookies
     */
    public void syncCookie(String url) {
        // Clears both session and persistent cookies. It then writes App and AppVersion, plus
        // AuthCode when a logged-in user has a non-empty authCode, and flushes the store (flush on
        // Lollipop and above, CookieSyncManager before). Any exception is logged and not rethrown.
        try {
            Logger.d("webView.syncCookie.url", url);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean aBoolean) {
                    }
                });
            } else {
                cookieManager.removeSessionCookie();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean aBoolean) {
                    }
                });
            } else {
                cookieManager.removeAllCookie();
            }
            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {
                // 只记录长度，不输出 cookie 内容
                Logger.d("webview:oldCookie", "length=" + oldCookie.length());
            }
            cookieManager.setCookie(url, String.format("App=%s", "24"));
            cookieManager.setCookie(url, String.format("AppVersion=%s", AppInfo.getVersionName()));
            if (IApplication.getInstance().getLoginUser()!=null){
                String authCode = IApplication.getInstance().getLoginUser().authCode;
                if (!TextUtils.isEmpty(authCode)){
                    cookieManager.setCookie(url, String.format("AuthCode=%s", authCode));
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
            String newCookie = cookieManager.getCookie(url);
            if (newCookie != null) {
                Logger.d("webview:newCookie", "length=" + newCookie.length());
            }
        } catch (Exception e) {
            Logger.e("webView.syncCookie failed", e.toString());
        }
    }

    /**
     * 自己获取 抓取的标签
     */
    public void grabInfoBySelf() {
        // Each javascript: URL runs a snippet that passes a value to window.grab_obj, so
        // setObrinorGrabJS and JavaScript must be enabled first. The image call reads
        // document.images[0], so on a page without images only that call errors.
        this.loadUrl("javascript:window.grab_obj.grabTitle(document.getElementsByTagName('title')[0].innerText);");
        this.loadUrl("javascript:window.grab_obj.grabContent(document.body.innerText);");
        this.loadUrl("javascript:window.grab_obj.grabImg(document.images[0].src);");
    }

    /**
     * JS 和Java交互
     */
    public class JavascriptInterface {
        private Context context;

        /**
         * Page scripts call the methods below through window.AppObj. The context kept here is cast
         * to Activity when navigating, so it has to be an Activity.
         */
        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 艾特一个人
         */
        @android.webkit.JavascriptInterface
        public void APP_atUser(final String str) {
            // Posts the clicked name to v3/user/atInfo and navigates by the result: no data opens
            // a user home with id 0 and the name, infoType 1 a user home with the returned id, and
            // infoType 3 a public page; other types do nothing. A request failure also falls back
            // to the id-0 user home.
            RequestImp imp = new RequestImp();
            try {
                imp.setRequestBody(new JSONObject().put("name", str));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetClient.post("v3/user/atInfo", imp, AtInfo.class, new DefHttpDataCallBack<AtInfo>() {
                @Override
                public void onSuccess(AtInfo data) {
                    super.onSuccess(data);
                    if (data == null) {
                        UIHelper.goUserHome((Activity) IWebView.this.getContext(), 0L, str);
                        return;
                    }
                    if (data.infoType == 1) {
                        UIHelper.goUserHome((BaseActivity) IWebView.this.getContext(), data.getId(), str);
                    } else if (data.infoType == 3) {
                        UIHelper.goPublicPageHome((BaseActivity) IWebView.this.getContext(), data.getId());
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    //未找到对应的人
                    UIHelper.goUserHome((BaseActivity) IWebView.this.getContext(), 0L, str);
                }
            });
        }

        /**
         * 添加话题
         */
        @android.webkit.JavascriptInterface
        public void APP_topic(String str) {
            Bundle bundle = new Bundle();
            bundle.putString("name", str);
            // The topic is wrapped in hashes, so "run" becomes "#run#", and the raw name goes in
            // the bundle under "name".
            UIHelper.goFeedAty((Activity) context, 6, "#" + str + "#", bundle);
        }

        /**
         * 跳转网页
         */
        @android.webkit.JavascriptInterface
        public void APP_link(String str) {
            UIHelper.openLink((Activity) context, str, false);
        }

        /**
         * 点击预览图片
         */
        @android.webkit.JavascriptInterface
        public void APP_img(String jsonStr) {
            try {
                // Expects JSON with an imageUrl field; a missing field gives optString's empty
                // default, and malformed JSON is only logged, with no preview shown.
                JSONObject object = new JSONObject(jsonStr);
                String imgUrl = object.optString("imageUrl");
                UIHelper.showBigPhoto((Activity) context, null, imgUrl, R.mipmap.launch_ads_logo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 确保内存安全
     */
    public WebResourceResponse ensureMemorySafely(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (url.endsWith(".jpg") || url.endsWith(".png")) {
                    try {
                        URL urlL = new URL(url);
                        URLConnection connection = urlL.openConnection();
                        int contentLength = connection.getContentLength();
                        if (connection instanceof HttpURLConnection) {
                            ((HttpURLConnection) connection).disconnect();
                        }
                        if (contentLength > 1024 * 1024 * 5) {
                            InputStream is = null;
                            String suffix = "";
                            //超过了限制
                            String realUrL = "";
                            if (url.endsWith(".jpg")) {
                                realUrL = url.replace(".jpg", "_M.jpg");
                                suffix = "image/jpg";
                            } else {
                                realUrL = url.replace(".png", "_M.png");
                                suffix = "image/png";
                            }
                            urlL = new URL(realUrL);
                            connection = urlL.openConnection();
                            is = connection.getInputStream();
                            return new WebResourceResponse(suffix, "utf-8", is);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public void onDestory() {
        // Loading is stopped and the view cleared before destroy, since the view cannot be used
        // after destroy.
        this.stopLoading();
        this.clearView();
        freeMemory();
        destroy();
    }

    /**
     * 内部WebCharomeClient
     */
    private class WebChromeClient extends com.tencent.smtt.sdk.WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int i) {
            // At 100% the bar is hidden; any lower value shows it again if hidden and sets its
            // progress, so each new page brings the bar back.
            if (enableProgress && progressbar != null) {
                if (i == 100) {
                    progressbar.setVisibility(View.GONE);
                } else {
                    if (progressbar.getVisibility() == View.GONE) {
                        progressbar.setVisibility(View.VISIBLE);
                    }
                    progressbar.setProgress(i);
                }
            }

            if (enableGrab) {
                // Reaching 100% ends the grab phase started by setObrinorGrabJS.
                if (i == 100) {
                    enableGrab = false;
                }
            }
            super.onProgressChanged(webView, i);
        }
    }

    /**
     * 抓取消息
     */
    public interface IGrabMessageFromWebView {
        /**
         * 标题
         */
        @android.webkit.JavascriptInterface
        public void grabTitle(String str);

        /**
         * 描述
         */
        @android.webkit.JavascriptInterface
        public void grabContent(String str);

        /**
         * 图片
         */
        @android.webkit.JavascriptInterface
        public void grabImg(String str);

        /**
         * 合作伙伴分享 JS回调
         */
        @android.webkit.JavascriptInterface
        public void isShare(String isShare);

        /**
         * 合作伙伴分享 JS回调 拿到分享信息
         */
        @android.webkit.JavascriptInterface
        public void readShareInfo(String shareInfo);
    }

}
