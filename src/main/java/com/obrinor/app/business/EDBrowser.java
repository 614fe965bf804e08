/*
 * Hosts a web page in an in-app browser with pull-to-refresh, a toolbar share button, file
 * downloads and a JavaScript bridge. The launching Intent, or saved state, supplies the URL,
 * toolbar title and initial share flag. onLoad then opens the page, adding App, AppVersion and
 * AuthCode headers for the app's own H5 host. When a page finishes, the WebViewClient asks page
 * scripts for a share flag and share info, and the bridge callbacks fill the web* fields that the
 * share button hands to ShareDialog. Downloads go through the system DownloadManager, with a
 * one-shot receiver that installs finished APKs; third-party share results arrive over EventBus
 * and are passed back to a page-named JS callback.
 */
package com.obrinor.app.business;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.share.ShareDialog;
import com.obrinor.app.component.widget.ISwipeRefreshLayout;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.component.widget.IWebView;
import com.obrinor.app.event.ThirdShareEvent;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.NetConstant;
import com.obrinor.app.utils.AppInfo;
import com.obrinor.app.utils.FileUtils;
import com.obrinor.app.utils.StringUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.AnalyticsConfig;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EDBrowser extends BaseToolBarActivity {

    private String mUrl;
    private String title;
    private ISwipeRefreshLayout refreshLayout;
    private IWebView iWebView;
    /**
     * Id of the most recent DownloadManager enqueue, or -1 before any; the completion receiver
     * reacts only to this id, so an earlier download that finishes later is ignored.
     */
    private long myDownloadReference = -1;
    /**
     * Guards regist() so that at most one completion receiver is registered at a time; it is
     * cleared when the receiver unregisters itself or in onDestroy.
     */
    private boolean hasRegist;
    /**
     * Y of the last ACTION_DOWN on the WebView, used to tell a downward drag from an upward one.
     */
    private int startY;
    private boolean needShare;
    private String webTitle;
    private String webConetnt;
    private String webImg;
    private String webShareUrl;
    /**
     * Name of a page-side JS function from the share config, called with 1 or 0 when a share
     * result event arrives.
     */
    private String webShareCallback;
    private ShareDialog shareDialog;
    /**
     * Set when the page's JS has replied through grabContent or isShare; reset on every page start
     * and refresh.
     */
    private boolean loadJsFinished;
    private boolean hasPageFinished;
    /**
     * True once the page answered isShare for the current load; it stops the delayed fallback in
     * onPageFinished from overriding the page's choice.
     */
    private boolean hasRecived;
    private BroadcastReceiver downloadReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.aty_obrinor_browser);
        // Needed so receiveThirdShareEvent gets ThirdShareEvent posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        mUrl = intent.getStringExtra("web_url");
        title = intent.getStringExtra("web_content");
        needShare = intent.getBooleanExtra("need_share", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("web_url", mUrl);
        outState.putString("web_content", title);
        outState.putBoolean("need_share", needShare);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString("web_url");
            title = savedInstanceState.getString("web_content");
            needShare = savedInstanceState.getBoolean("need_share");
        }
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        refreshLayout = (ISwipeRefreshLayout)findViewById(R.id.refresh_layout);
        iWebView = (IWebView)findViewById(R.id.webview);
        refreshLayout.setViewGroup(iWebView);
        // These callbacks are invoked from page JavaScript on a thread other than the UI thread,
        // so they only store values; any view change must go through runOnUiThread.
        iWebView.setObrinorGrabJS(new IWebView.IGrabMessageFromWebView() {
            @Override
            @JavascriptInterface
            public void grabContent(String content) {
                loadJsFinished = true;
                webConetnt = content;
                // Content grabbed from the page is shared with the page's own URL unless
                // readShareInfo later supplies another.
                webShareUrl = mUrl;
            }

            @Override
            @JavascriptInterface
            public void grabTitle(String title) {
                webTitle = title;
            }

            @Override
            @JavascriptInterface
            public void grabImg(String imgUrl) {
                webImg = imgUrl;
            }

            @Override
            @JavascriptInterface
            public void readShareInfo(String jsInfo) {

                if (!TextUtils.isEmpty(jsInfo)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsInfo);
                        // optString yields an empty string for a missing key, so each call
                        // overwrites all five share fields, even when the config omits some of
                        // them.
                        webTitle = jsonObject.optString("title");
                        webConetnt = jsonObject.optString("content");
                        webImg = jsonObject.optString("pic");
                        webShareUrl = jsonObject.optString("url");
                        webShareCallback = jsonObject.optString("callback");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            @JavascriptInterface
            public void isShare(String is) {
                loadJsFinished = true;
                hasRecived = true;
                // Only "0" and "1" change the flag; any other reply leaves needShare as it was,
                // but the button visibility is still reapplied below.
                if (TextUtils.equals(is, "0")) {
                    needShare = false;
                } else if (TextUtils.equals(is, "1")) {
                    needShare = true;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!needShare) {
                            iToolbar.getRightView().setVisibility(View.GONE);
                        }else {
                            iToolbar.getRightView().setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

        });
    }


    /**
     * Registers a receiver for DOWNLOAD_COMPLETE once per pending download; when the matching id
     * completes, it looks the download up, installs it if its media type is an Android package,
     * then unregisters itself so the next download registers afresh.
     */
    private void regist() {
        if(!hasRegist) {
            hasRegist = true;
            //registe download listener
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // Completion broadcasts go to every registered receiver for every finished
                    // download, so the id is compared to ignore unrelated ones.
                    if (myDownloadReference == reference) {
                        DownloadManager dManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
                        myDownloadQuery.setFilterById(reference);
                        Cursor myDownload = dManager.query(myDownloadQuery);
                        if (myDownload.moveToFirst()) {
                            int fileNameIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                            myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                            int filemimeTypeIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE);
                            String fileName = myDownload.getString(fileNameIdx);
                            String fileMimetype = myDownload.getString(filemimeTypeIdx);
                            if (TextUtils.equals(fileMimetype, "application/vnd.android.package-archive")) {
                                AppInfo.installApk(activity, new File(fileName));
                            }
                        }
                        // The cursor is closed and the receiver removed only for the matching id;
                        // non-matching broadcasts keep it registered.
                        myDownload.close();
                        hasRegist = false;
                        unregisterReceiver(this);
                    }
                }
            };
            registerReceiver(receiver, filter);
            downloadReceiver = receiver;
        }
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        // Falls back to a fixed label when the Intent carried no title.
        iToolbar.setMiddleText(TextUtils.isEmpty(title) ? "益动" : title);
        ((ImageView)iToolbar.getRightView()).setImageResource(R.mipmap.navi_share);


        // Initial visibility comes from the Intent or saved state; isShare and the delayed check
        // in onPageFinished may change it later.
        if (!needShare) {
            iToolbar.getRightView().setVisibility(View.GONE);
        }else {
            iToolbar.getRightView().setVisibility(View.VISIBLE);
        }
        iToolbar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing grabbed yet, the click retries the grab only when the page finished
                // but its JS has not replied, and shows a toast either way instead of opening the
                // dialog.
                if(TextUtils.isEmpty(webConetnt) && TextUtils.isEmpty(webImg) && TextUtils.isEmpty(webTitle)) {
                    if(hasPageFinished && !loadJsFinished) {
                        iWebView.grabInfoBySelf();
                    }
                    showEdnToast("请等待网页加载完成");
                }else {
                    // The dialog is created on first use and reused, with the latest share fields
                    // set before each show.
                    if(shareDialog == null) {
                        shareDialog = new ShareDialog(activity, true);
                    }
                    // Type 18 is used when there is no share URL, 17 otherwise.
                    if(TextUtils.isEmpty(webShareUrl)) {
                        shareDialog.setShareContentType(18);
                    }else {
                        shareDialog.setShareContentType(17);
                    }
                    shareDialog.setFullShareInfo(webTitle, webConetnt, webShareUrl, webImg, 10);
                    shareDialog.show();
                }

            }
        });


    }


    @Override
    protected void onLoad() {
        super.onLoad();
        Map<String, String> map = null;
        // Headers are added only when the URL contains "obrinor" and its host matches the H5 base
        // host; any other URL, or a null one, is loaded plainly.
        if (!TextUtils.isEmpty(mUrl) && mUrl.contains("obrinor") && isOwnHost(mUrl)) {
            iWebView.syncCookie(mUrl);
            map = new HashMap<>();
            map.put("App",NetConstant.getCommonHeader().get("App"));
            map.put("AppVersion",NetConstant.getCommonHeader().get("AppVersion"));
            // AuthCode prefers the common header value and falls back to the logged-in user's
            // code; if both are empty the header is left out.
            if (TextUtils.isEmpty(NetConstant.getCommonHeader().get("AuthCode"))) {
                if (IApplication.getInstance().getLoginUser() != null) {
                    String authCode = IApplication.getInstance().getLoginUser().authCode;
                    if (!TextUtils.isEmpty(authCode)) {
                        map.put("AuthCode",authCode);
                    }
                }
            }else {
                map.put("AuthCode",NetConstant.getCommonHeader().get("AuthCode"));
            }
        }
        if (null != map) {
            iWebView.loadUrl(mUrl, map);
        }else {
            iWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing both flags makes the share button treat the page as unloaded until
                // onPageFinished and the JS replies run again.
                hasPageFinished = false;
                loadJsFinished = false;
                iWebView.reload();
            }
        });
        iWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Resetting here keeps state from the previous page from leaking into the next,
                // including pages reached by link clicks.
                hasPageFinished = false;
                loadJsFinished = false;
                hasRecived = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                iWebView.getSettings().setBlockNetworkImage(false);
                // Starts the WebView's own content grab, which may reach grabContent, grabTitle
                // and grabImg.
                iWebView.grabInfoBySelf();

                super.onPageFinished(view, url);
                hasPageFinished = true;
                // Calls page-defined functions and hands their results to the bridge object; if
                // the page does not define them, no callback fires and hasRecived stays false.
                view.loadUrl( "javascript:window.grab_obj.isShare(window.APP_isShare());" );
                view.loadUrl( "javascript:window.grab_obj.readShareInfo(window.APP_shareConf(\"string\"));" );

                refreshLayout.setRefreshing(false);
                // After 300 ms, if the page never answered isShare but content was grabbed, the
                // share button is shown anyway; a late isShare reply can still hide it.
                iWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasRecived && !TextUtils.isEmpty(webConetnt)) {
                            if (iToolbar.getRightView().getVisibility() == View.GONE) {
                                iToolbar.getRightView().setVisibility(View.VISIBLE);
                            }
                        }
                    }
                },300);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return iWebView.ensureMemorySafely(url);
            }

        });
        iWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Skipped downloads are dropped silently, with no receiver registered and nothing
                // enqueued.
                if(canDownLoad(mimetype)) {
                    // Registration comes before enqueue so a fast completion broadcast is not
                    // missed.
                    regist();
                    DownloadManager dManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(url));
                    // The name from Content-Disposition is preferred, otherwise the URL's file
                    // name; both pass through lastPathSegment so the file lands directly in the
                    // download directory.
                    String name = lastPathSegment(getFileName(contentDisposition));
                    if (TextUtils.isEmpty(name)) {
                        name = lastPathSegment(StringUtils.getFileNameInHttpPath(url));
                    }
                    request.setTitle(name);
                    request.setDestinationUri(Uri.fromFile(new File(FileUtils.getDiskDownloadDir(), name)));
                    request.allowScanningByMediaScanner();
                    // Overwriting the reference means only the newest download triggers the
                    // install step.
                    myDownloadReference = dManager.enqueue(request);
                }

            }
        });
        iWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int dY;
                // Pull-to-refresh is allowed only while the page is scrolled to its top, so
                // ordinary scrolling inside the page does not start a refresh.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = (int)event.getY();
                        if (iWebView.getWebScrollY() <= 0){
                            if (!refreshLayout.isEnabled()){
                                refreshLayout.setEnabled(true);
                            }
                        } else {
                            if (refreshLayout.isEnabled()) {
                                refreshLayout.setEnabled(false);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A positive dY means the finger moved down since ACTION_DOWN; for
                        // example, down at 200 and move at 260 gives 60, and if the page is at its
                        // top, refresh is enabled.
                        dY = (int)(event.getY()-startY);
                        if (dY > 0){
                            /** 需要下拉刷新 */
                            if (iWebView.getWebScrollY() <= 0){
                                refreshLayout.setEnabled(true);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    default:

                        break;
                }
                // Returning false lets the WebView still receive and handle every touch.
                return false;
            }
        });
    }

    /**
     * A null type is refused. On the "Google Play" channel any type containing "application" is
     * refused, so "application/pdf" returns false while "image/png" returns true; every other
     * channel allows all non-null types.
     */
    private boolean canDownLoad(String mimeType) {
        if (mimeType == null)
            return false;

        String channel = AnalyticsConfig.getChannel(getApplicationContext());
        // Google Play 渠道版本屏蔽APK及application类文件下载
        if (TextUtils.equals(channel, "Google Play")) {
            if (TextUtils.equals(mimeType, "application/vnd.android.package-archive") || mimeType.contains("application")) {
                return false;
            } else {
                return true;
            }
        }else {
            return true;
        }
    }

    /**
     * Compares only hosts, ignoring case; a URL with no parsable host returns false.
     */
    public static boolean isOwnHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(NetClient.BASE_H5_URL).getHost());
    }

    /**
     * Keeps the text after the last '/' or '\', trimmed, so "../x/y.apk" gives "y.apk"; a bare "."
     * or ".." gives null. An empty result, as for a trailing slash, makes the caller fall back to
     * the URL name.
     */
    private String lastPathSegment(String name) {
        if (name == null)
            return null;
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(sep + 1).trim();
        if (TextUtils.equals(base, ".") || TextUtils.equals(base, ".."))
            return null;
        return base;
    }

    /**
     * Splits on ';' and takes the value of each part containing '=', so the last such part wins.
     * For example, attachment; filename="a.apk" yields the parts "attachment" and
     * filename="a.apk", and the second gives a.apk after trimming and removing quotes.
     */
    private String getFileName(String contentDisposition) {
        String name = null;
        if (TextUtils.isEmpty(contentDisposition))
            return name;
        String[] split = contentDisposition.split(";");
        if (split != null && split.length > 0) {
            for (int i = 0; i < split.length; i++) {
                String s = split[i];
                if (s.contains("=")) {
                    // For a value that itself contains '=', only the text between the first and
                    // second '=' is kept.
                    String[] split1 = s.split("=");
                    if (split1 != null && split1.length > 1) {
                        name = split1[1].trim().replace("\"", "");
                    }
                }
            }
        }
        return name;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and closes the activity only when there is no page
        // to go back to.
        if (iWebView.canGoBack()) {
            iWebView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (iWebView != null)iWebView.onDestory();
        // Covers a download still pending when the activity closes, so the receiver does not
        // outlive it.
        if (hasRegist && downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            hasRegist = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (iWebView != null)iWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (iWebView != null) iWebView.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receiveThirdShareEvent(ThirdShareEvent event) {
        // The share result is passed to the page as 1 for success and 0 otherwise, and only if the
        // page's share config named a callback.
        int callBack = event.success ? 1 : 0;
        if (iWebView != null && !TextUtils.isEmpty(webShareCallback)) {
            iWebView.loadUrl("javascript:window." + webShareCallback + "(" + callBack + ");");
        }
    }

}
