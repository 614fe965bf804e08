/*
 * Builds share messages from one ShareInfo and sends them to the WeChat, Weibo and QQ SDKs,
 * through a lazily created singleton. Callers get the instance with getInstanse and call toShare,
 * which re-runs init, stores the ShareInfo, checks that the target client is installed and hands
 * off to one per-platform method. Each method fills the SDK message, loads the share image through
 * FileUtils.loadImg and sends from the listener callbacks. When no image is given or loading
 * fails, it falls back to a bundled logo cached on disk. Share links get a fromlocal query
 * parameter naming the channel, and QQ and Qzone outcomes return through QQResponse to an
 * OnShareComplete.
 */
package com.obrinor.app.business.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.thirdplatform.sinawb.AccessTokenKeeper;
import com.obrinor.app.business.thirdplatform.sinawb.SinaUtils;
import com.obrinor.app.event.ThirdShareEvent;
import com.obrinor.app.utils.FileUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareUtil {

    /**
     * The single shared instance, created by getInstanse and dropped by clear.
     */
    private static ShareUtil shareUtil;
    private static final String FROM_KEY = "fromlocal";

    /**
     * Listener passed to every shareToQQ call; init replaces it with a new object each time, so
     * getQqResponse returns the one made by the latest toShare.
     */
    QQResponse qqResponse;

    /**
     * Last ShareInfo given to toShare; initShareInfo fills it only when null, so it is not reset
     * between shares.
     */
    private ShareInfo shareInfo;

    /**
     * Weibo share handle, created once in init or isWeiboAvilible and used to send every Weibo
     * request.
     */
    private IWeiboShareAPI iWeiboShareAPI;
    private AuthInfo authInfo;
    /**
     * Re-read from AccessTokenKeeper at the start of every shareWeiBo, so a token saved after an
     * earlier authorization is picked up.
     */
    private Oauth2AccessToken accessToken;
    private SsoHandler ssoHandler;

    /**
     * WeChat handle; init and initWX register the app with it, while isWeixinAvilible may create
     * it without registering.
     */
    private IWXAPI iwxapi;

    private Tencent mTencent;


    /**
     * Longest side, in pixels, that getScaleBitmap scales a Weibo thumbnail to.
     */
    private static final int THUMB_SIZE = 128;
    private static final String MARK_WB = "weibo";
    private static final String MARK_WX_FRIEND = "wx_friend";
    private static final String MARK_WX_CIRCLE = "wx_circle";

    /**
     * Holds the image callback of the share in progress; each WeChat and Weibo callback clears it
     * after sending, and starting a new share overwrites it.
     */
    private FileUtils.LoadImgListener loadImgListener;
    /**
     * 32768, passed as the limit to FileUtils.compressBitmapBytes for WeChat thumbnail data.
     */
    private static final float WEIXIN_LIMIT = 32 * 1024;

    private ThirdPlatform.AuthorizeCallback authorizeCallback = new ThirdPlatform.AuthorizeCallback() {
        @Override
        public void onComplete(ThirdPlatform.PlatformType type, @Nullable Object rawData) {
            super.onComplete(type, rawData);
        }

        @Override
        public void onCancel(ThirdPlatform.PlatformType type, String reason) {
            super.onCancel(type, reason);
        }
    };

    /**
     * Private, so instances come only from getInstanse; the first caller's Context goes to the SDK
     * factories.
     */
    private ShareUtil(Context context) {
        init(context);
    }

    /**
     * Lazily creates the singleton; later calls return the same instance and ignore their Context
     * argument.
     */
    public static ShareUtil getInstanse(Context context) {
        if (shareUtil == null) {
            shareUtil = new ShareUtil(context);
        }
        return shareUtil;
    }

    /**
     * Nulls the SDK handles and drops the singleton, so the next getInstanse builds a fresh
     * instance and registers with each SDK again.
     */
    public static void clear() {
        if (shareUtil != null) {
            shareUtil.iwxapi = null;
            shareUtil.iWeiboShareAPI = null;
            shareUtil.authInfo = null;
            shareUtil.accessToken = null;
            shareUtil.ssoHandler = null;
            shareUtil.mTencent = null;
            shareUtil = null;
        }
    }

    /**
     * Runs from the constructor and again at the start of every toShare. The WeChat and Weibo
     * handles are created only when null, so repeated calls reuse them. The Tencent instance and
     * QQResponse are rebuilt every time, which drops any OnShareComplete set on the previous
     * QQResponse.
     */
    public void init(final Context context) {
        initShareInfo();
        /**
         * 微信api
         */
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID");
            iwxapi.registerApp("YOUR_WEIXIN_APP_ID");
        }

        /**
         * 微博api
         */
        if (iWeiboShareAPI == null) {
            iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
            iWeiboShareAPI.registerApp();
            // Read here only when the Weibo handle is first created; shareWeiBo reads it again
            // itself.
            accessToken = AccessTokenKeeper.readAccessToken(context);
        }

        /**
         * qq
         */

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        qqResponse = new QQResponse();


    }

    /**
     * Gives shareInfo a blank default so the field is non-null before any toShare call.
     */
    public void initShareInfo() {
        if (shareInfo == null) {
            shareInfo = new ShareInfo();
        }
    }


    /**
     * A shareType matching none of the branches, including null, sends nothing. OnShareComplete is
     * passed on only for QQ and Qzone, so WeChat and Weibo shares never invoke it. Each check
     * method shows a toast when the client is missing.
     */
    public void toShare(final Activity context, final ShareInfo shareInfo, SharePlatfor shareType, final OnShareComplete onShareComplete) {
        // Re-running init builds the Tencent instance from this Activity, since getInstanse
        // ignores Contexts after the first.
        init(context);
        // Replaces the stored ShareInfo; the per-platform methods get it as a parameter, and some
        // of them write a fallback img path back into it.
        this.shareInfo = shareInfo;
        if (shareType == SharePlatfor.WFriend) {
            if (checkWX(context)) {
                shareWeixin(context, shareInfo, SharePlatfor.WFriend, WXUtils.getWXFriendTransaction());
            }
        } else if (shareType == SharePlatfor.WCircle) {
            if (checkWX(context)) {
                shareWeixin(context, shareInfo, SharePlatfor.WCircle, WXUtils.getWXCircleTransaction());
            }
        } else if (shareType == SharePlatfor.WEIBO) {
            if (checkWB(context)) {
                // The Weibo transaction id comes from SinaUtils; shareWeiboImple appends MARK_WB
                // to it.
                shareWeiBo(context, shareInfo, SinaUtils.getWeiboTransaction());
            }
        } else if (shareType == SharePlatfor.QQ) {
            if (checkQQ(context)) {
                shareQQ(context, shareInfo, onShareComplete);
            }
        } else if (shareType == SharePlatfor.Qzone) {
            if (checkQQ(context)) {
                shareQQZone(context, shareInfo, onShareComplete);
            }
        }
    }

    /**
     * Sends a WeChat web page or image message; sharePlatfor chooses both the fromlocal value and
     * the scene. The request is sent only from the image listener, so nothing goes out until
     * FileUtils.loadImg calls back.
     */
    private void shareWeixin(final Context context, final ShareInfo shareInfo, final SharePlatfor sharePlatfor, final String transaction) {

        try {
            // Checked again even though toShare's checkWX already tested it; this path shows its
            // own toast and sends nothing.
            if (!iwxapi.isWXAppInstalled()) {
                UIHelper.showNormToast("请安装微信再分享");
                return;
            }


            // Stays null for image content; the listener sets a WXImageObject once the picture is
            // available.
            WXMediaMessage.IMediaObject mediaObject = null;
            if (shareInfo.shareContentType != 18) {
                mediaObject = new WXWebpageObject();
                WXWebpageObject webpageObject = (WXWebpageObject) mediaObject;
                // Circle links get fromlocal=wxp and friend links fromlocal=wx; for example
                // "page?id=3" becomes "page?id=3&fromlocal=wxp" for WCircle.
                if (sharePlatfor == SharePlatfor.WCircle) {
                    webpageObject.webpageUrl = setUrlParams(shareInfo.url, "fromlocal", "wxp");
                } else {
                    webpageObject.webpageUrl = setUrlParams(shareInfo.url, "fromlocal", "wx");
                }

            }
            final WXMediaMessage msg = new WXMediaMessage(mediaObject);
            msg.title = shareInfo.title;
            msg.description = shareInfo.desc;
            // Both callbacks build the same request; they differ only in where the image comes
            // from.
            loadImgListener = new FileUtils.LoadImgListener() {
                @Override
                public void onSuccess(Bitmap bitmap, String imgPathUri) {
                    // Image content sends the loaded bitmap itself as the media object, and it
                    // still gets a thumbnail below.
                    if (shareInfo.shareContentType == 18) {
                        WXImageObject imageObject = new WXImageObject(bitmap);
                        msg.mediaObject = imageObject;
                    }
                    // Thumbnail format follows the image path: a path ending in "png" keeps PNG,
                    // and anything else is encoded as JPEG.
                    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                    if (imgPathUri.endsWith("png"))
                        format = Bitmap.CompressFormat.PNG;
                    // Encodes at quality 100, then lets compressBitmapBytes shrink the bytes
                    // toward WEIXIN_LIMIT.
                    msg.thumbData = FileUtils.compressBitmapBytes(FileUtils.bitmapToByteArray(bitmap, true, 100, format),
                            WEIXIN_LIMIT,format);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = transaction;
                    req.message = msg;
                    // Only WFriend goes to the chat session scene; WCircle goes to the timeline.
                    if (sharePlatfor == SharePlatfor.WFriend) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }
                    iwxapi.sendReq(req);
                    // Cleared after sending so the finished listener is no longer held.
                    loadImgListener = null;
                }

                @Override
                public void onFaile(String url) {
                    // On failure the bundled logo file replaces the remote image. Image content
                    // points WXImageObject at the file path, and web content decodes the file into
                    // a PNG thumbnail.
                    String localImgPath = checkSharelocalPic(context);
                    if (shareInfo.shareContentType == 18) {
                        WXImageObject imageObject = new WXImageObject();
                        imageObject.setImagePath(localImgPath);
                        msg.mediaObject = imageObject;
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(localImgPath);
                        msg.thumbData = FileUtils.compressBitmapBytes(FileUtils.bitmapToByteArray(bitmap, true, 100, Bitmap.CompressFormat.PNG),
                                WEIXIN_LIMIT,Bitmap.CompressFormat.PNG);
                    }
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = transaction;
                    req.message = msg;
                    if (sharePlatfor == SharePlatfor.WFriend) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }
                    iwxapi.sendReq(req);
                    loadImgListener = null;
                }
            };
            if (TextUtils.isEmpty(shareInfo.img)) {
                String localImgPath = checkSharelocalPic(context);
                if (localImgPath != null) {
                    // Writes back into the caller's ShareInfo, so that object keeps this path for
                    // later shares.
                    shareInfo.img = "file:///" + localImgPath;
                }

            }
            // Starts the load; the request is sent from whichever listener method FileUtils calls.
            FileUtils.loadImg(shareInfo.img, loadImgListener);
        } catch (Exception e) {

        }
    }


    /**
     * Shares directly when the Weibo app is present and the saved token is valid. Otherwise it
     * starts a Weibo authorization through ThirdPlatform and shares once that completes;
     * cancelling the authorization drops the share.
     */
    public void shareWeiBo(final Activity context, final ShareInfo shareInfo, final String transation) {

        accessToken = AccessTokenKeeper.readAccessToken(context);

        // A missing Weibo app only shows a toast; no authorization is attempted.
        if (!iWeiboShareAPI.isWeiboAppInstalled()) {
            UIHelper.showNormToast("请安装新浪微博再分享");
        } else if (accessToken != null && accessToken.isSessionValid()) {
            shareWeiboImple(context, shareInfo, transation);
        } else {
            // AuthInfo and SsoHandler are rebuilt each time authorization is needed.
            authInfo = new AuthInfo(context.getApplicationContext(), "YOUR_WEIBO_APP_KEY", "http://app.example",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            ssoHandler = new SsoHandler(context, authInfo);

            // onComplete ignores rawData and shares with the same arguments; both callbacks clear
            // the static ThirdPlatform.authorizeCallback afterwards.
            new ThirdPlatform.Builder(context).
                    authorizeCallback(new ThirdPlatform.AuthorizeCallback() {
                        @Override
                        public void onComplete(ThirdPlatform.PlatformType type, @Nullable Object rawData) {
                            shareWeiboImple(context, shareInfo, transation);
                            // Clears the static field so it no longer holds this callback and the
                            // Activity it captured.
                            ThirdPlatform.authorizeCallback = null;
                        }

                        @Override
                        public void onCancel(ThirdPlatform.PlatformType type, String reason) {
                            ThirdPlatform.authorizeCallback = null;
                        }
                    }).
                    platformType(ThirdPlatform.PlatformType.SINA).
                    build().authorize();
        }


    }

    /**
     * Builds the Weibo multi-message. The text and page objects are filled first, then the image
     * listener decides which parts go out. Every request's transaction is the given id plus
     * MARK_WB.
     */
    private void shareWeiboImple(final Activity context, final ShareInfo shareInfo, final String transation) {
        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        final ImageObject imageObject = new ImageObject();
        final WebpageObject webpageObject = new WebpageObject();
        final TextObject textObject = new TextObject();
        // An empty or null desc becomes "" so the text object always has a string.
        textObject.text = TextUtils.isEmpty(shareInfo.desc) ? "" : shareInfo.desc;
        String mtitle;
        // titleSina, when set, overrides title only for the page's default text; the page title
        // and description still use title.
        if (TextUtils.isEmpty(shareInfo.titleSina)) {
            mtitle = shareInfo.title;
        } else {
            mtitle = shareInfo.titleSina;
        }
        // A fresh GUID per share identifies the page object to the SDK.
        webpageObject.identify = Utility.generateGUID();
        webpageObject.title = TextUtils.isEmpty(shareInfo.title) ? "" : shareInfo.title;
        webpageObject.description = TextUtils.isEmpty(shareInfo.title) ? "" : shareInfo.title;
        // Weibo links carry fromlocal=wb; for example "page" becomes "page?fromlocal=wb".
        webpageObject.actionUrl = setUrlParams(shareInfo.url, "fromlocal", "wb");
        webpageObject.defaultText = mtitle;
        loadImgListener = new FileUtils.LoadImgListener() {
            @Override
            public void onSuccess(Bitmap bitmap, String imgPathUri) {
                imageObject.setImageObject(bitmap);
                // Image content sends only the picture; web content sends page, picture and text
                // together.
                if (shareInfo.shareContentType == 18) {
                    weiboMessage.imageObject = imageObject;
                } else if (shareInfo.shareContentType == 17) {
                    // The page thumbnail is the bitmap scaled so its longer side is THUMB_SIZE;
                    // for example 800x600 becomes 128x96.
                    Bitmap out = getScaleBitmap(bitmap);
                    if (out != null) {
                        webpageObject.setThumbImage(out);
                    }
                    weiboMessage.mediaObject = webpageObject;
                    weiboMessage.imageObject = imageObject;
                    weiboMessage.textObject = textObject;
                }
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.transaction = transation + MARK_WB;
                request.multiMessage = weiboMessage;

                iWeiboShareAPI.sendRequest(context, request);
                loadImgListener = null;
            }

            @Override
            public void onFaile(String url) {
                // On failure the bundled logo becomes the page thumbnail, and only page and text
                // are sent, with no image object.
                String localImgPath = checkSharelocalPic(context);
                Bitmap bitmap = BitmapFactory.decodeFile(localImgPath);
                Bitmap out = getScaleBitmap(bitmap);
                webpageObject.setThumbImage(out);
                weiboMessage.mediaObject = webpageObject;
                weiboMessage.textObject = textObject;
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.transaction = transation + MARK_WB;
                request.multiMessage = weiboMessage;

                iWeiboShareAPI.sendRequest(context, request);
                loadImgListener = null;
            }
        };
        // Image content always goes through the loader and uses the logo file as the source when
        // img is empty; web content uses the loader only when it has an img.
        if(shareInfo.shareContentType == 18){
            if (TextUtils.isEmpty(shareInfo.img)) {
                String localImgPath = checkSharelocalPic(context);
                if (localImgPath != null) {
                    shareInfo.img = "file:///" + localImgPath;
                }
            }
            FileUtils.loadImg(shareInfo.img, loadImgListener);
        }else if (!TextUtils.isEmpty(shareInfo.img)) {
            FileUtils.loadImg(shareInfo.img, loadImgListener);
        } else {
            /**
             * 微博api
             */
            String localImgPath = checkSharelocalPic(context);
            // With no img, web content skips the loader and sends at once with the logo as
            // thumbnail.
            Bitmap bitmap = BitmapFactory.decodeFile(localImgPath);
            Bitmap out = getScaleBitmap(bitmap);
            webpageObject.setThumbImage(out);
            weiboMessage.mediaObject = webpageObject;
            weiboMessage.textObject = textObject;
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = transation + MARK_WB;
            request.multiMessage = weiboMessage;

            iWeiboShareAPI.sendRequest(context, request);
            loadImgListener = null;
        }
    }


    /**
     * Sends to QQ through Tencent.shareToQQ with a Bundle built by content type; types other than
     * 17 and 18 send nothing and never reach onShareComplete. The callback is attached to the
     * shared QQResponse just before each send.
     */
    public void shareQQ(final Activity context, final ShareInfo shareInfo, final OnShareComplete onShareComplete) {
        final Bundle params = new Bundle();

        if (shareInfo.shareContentType == 18) {
            // Image shares pass a local file path, so the loaded bitmap is first written to disk.
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            if (TextUtils.isEmpty(shareInfo.img)) {
                String localImgPath = checkSharelocalPic(context);
                if (localImgPath != null) {
                    shareInfo.img = "file:///" + localImgPath;
                }
            }
            loadImgListener = new FileUtils.LoadImgListener() {
                @Override
                public void onSuccess(Bitmap bitmap, String imgPathUri) {
                    // Every image share reuses the same qqShare.jpg in the FileUtils directory,
                    // overwriting the previous picture.
                    String path = FileUtils.getFileDirPath().getAbsolutePath() + File.separator + "qqShare" + ".jpg";
                    FileUtils.saveBitmap(bitmap, path);
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, path);
                    params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "运动分享");
                    // Set right before the send so this share's outcome reaches its own callback.
                    qqResponse.setOnShareComplete(onShareComplete);
                    mTencent.shareToQQ(context, params, qqResponse);
                }

                @Override
                public void onFaile(String url) {
                    // On failure the cached logo path is sent instead; it is null if
                    // checkSharelocalPic could not create the file.
                    String localImgPath = checkSharelocalPic(context);
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, localImgPath);
                    params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "运动分享");
                    qqResponse.setOnShareComplete(onShareComplete);
                    mTencent.shareToQQ(context, params, qqResponse);
                }
            };
            FileUtils.loadImg(shareInfo.img, loadImgListener);
        } else if (shareInfo.shareContentType == 17) {
            // Web shares send title, summary and link; the URL goes out as given, with no
            // fromlocal parameter added.
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, shareInfo.title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareInfo.desc);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareInfo.url);
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "运动分享");
            // Without an img, the logo file is attached as a local image and the share is sent at
            // once, without the loader.
            if (TextUtils.isEmpty(shareInfo.img)) {
                String localImgPath = checkSharelocalPic(context);
                if (localImgPath != null) {
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, localImgPath);
                }
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, localImgPath);
                qqResponse.setOnShareComplete(onShareComplete);
                mTencent.shareToQQ(context, params, qqResponse);
            } else {
                loadImgListener = new FileUtils.LoadImgListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap, String imgPathUri) {
                        String path = FileUtils.getFileDirPath().getAbsolutePath() + File.separator + "qqShare" + ".jpg";
                        FileUtils.saveBitmap(bitmap, path);
                        // On success the image is passed by the URI FileUtils reports rather than
                        // by the saved file path.
                        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgPathUri);
                        qqResponse.setOnShareComplete(onShareComplete);
                        mTencent.shareToQQ(context, params, qqResponse);
                    }

                    @Override
                    public void onFaile(String url) {
                        String localImgPath = checkSharelocalPic(context);
                        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, localImgPath);
                        qqResponse.setOnShareComplete(onShareComplete);
                        mTencent.shareToQQ(context, params, qqResponse);
                    }
                };
                FileUtils.loadImg(shareInfo.img, loadImgListener);
            }
        }

    }

    /**
     * Follows the same flow as shareQQ and still sends through shareToQQ. Web shares and
     * successful image shares set SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN in SHARE_TO_QQ_EXT_INT.
     * QQResponse reports the outcome as SharePlatfor.QQ.
     */
    public void shareQQZone(final Activity context, final ShareInfo shareInfo, final OnShareComplete onShareComplete) {
        final Bundle params = new Bundle();
        if (shareInfo.shareContentType == 18) {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            if (TextUtils.isEmpty(shareInfo.img)) {
                String localImgPath = checkSharelocalPic(context);
                if (localImgPath != null) {
                    shareInfo.img = "file:///" + localImgPath;
                }
            }
            loadImgListener = new FileUtils.LoadImgListener() {
                @Override
                public void onSuccess(Bitmap bitmap, String imgPathUri) {
                    String path = FileUtils.getFileDirPath().getAbsolutePath() + File.separator + "qqShare" + ".jpg";
                    FileUtils.saveBitmap(bitmap, path);
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, path);
                    params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "运动分享");
                    // Successful image shares here also carry a site value besides the app name.
                    params.putString(QQShare.SHARE_TO_QQ_SITE, "http://www.app.example");
                    params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
                    qqResponse.setOnShareComplete(onShareComplete);
                    mTencent.shareToQQ(context, params, qqResponse);
                }

                @Override
                public void onFaile(String url) {
                    String localImgPath = checkSharelocalPic(context);
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, localImgPath);
                    params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "运动分享");
                    qqResponse.setOnShareComplete(onShareComplete);
                    mTencent.shareToQQ(context, params, qqResponse);
                }
            };
            FileUtils.loadImg(shareInfo.img, loadImgListener);
        } else if (shareInfo.shareContentType == 17) {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, shareInfo.title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareInfo.desc);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareInfo.url);
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "运动分享");
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
            if (TextUtils.isEmpty(shareInfo.img)) {
                String localImgPath = checkSharelocalPic(context);
                if (localImgPath != null) {
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, localImgPath);
                }
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, localImgPath);
                qqResponse.setOnShareComplete(onShareComplete);
                mTencent.shareToQQ(context, params, qqResponse);
            } else {
                loadImgListener = new FileUtils.LoadImgListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap, String imgPathUri) {
                        // Unlike shareQQ, success here does not save the bitmap to disk; only the
                        // source URI is sent.
                        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgPathUri);
                        qqResponse.setOnShareComplete(onShareComplete);
                        mTencent.shareToQQ(context, params, qqResponse);
                    }

                    @Override
                    public void onFaile(String url) {
                        String localImgPath = checkSharelocalPic(context);
                        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, localImgPath);
                        qqResponse.setOnShareComplete(onShareComplete);
                        mTencent.shareToQQ(context, params, qqResponse);
                    }
                };
                FileUtils.loadImg(shareInfo.img, loadImgListener);
            }
        }
    }

    /**
     * Returns the current QQResponse; init replaces it on every toShare, so a reference kept from
     * earlier may no longer be the one receiving results.
     */
    public QQResponse getQqResponse() {
        return qqResponse;
    }

    /**
     * Receives the QQ SDK result for both QQ and Qzone shares. Each callback forwards to the
     * stored OnShareComplete and then clears it. It picks the toast from IApplication's inviteType
     * and resets that field to 0.
     */
    public class QQResponse implements IUiListener {

        OnShareComplete onShareComplete = null;

        public QQResponse() {

        }

        public QQResponse(OnShareComplete onShareComplete) {
            this.onShareComplete = onShareComplete;
        }

        public void setOnShareComplete(OnShareComplete onShareComplete) {
            this.onShareComplete = onShareComplete;

        }

        // inviteType 2: friend invite, 0: no invite
        @Override
        public void onComplete(Object o) {
            // Reported as SharePlatfor.QQ with a null ShareInfo, even for Qzone shares.
            if (onShareComplete != null) {
                onShareComplete.onShareSuccess(SharePlatfor.QQ, null);
            }
            // Cleared so a repeated callback cannot notify the same listener twice.
            onShareComplete = null;
            // Only a plain share shows the success toast and posts a ThirdShareEvent; an invite
            // shows its own toast and posts nothing.
            if (IApplication.getInstance().inviteType != 2) {
                UIHelper.showNormToast("分享成功");
                EventBus.getDefault().post(new ThirdShareEvent(ThirdPlatform.PlatformType.QQ, true));
            } else {
                UIHelper.showNormToast("邀请成功");
            }
            // Reset after every outcome, so the next result counts as a plain share unless
            // inviteType is set again.
            IApplication.getInstance().inviteType = 0;
        }

        @Override
        public void onError(UiError uiError) {
            if (onShareComplete != null) {
                onShareComplete.onShareFail(SharePlatfor.QQ, null);
            }
            onShareComplete = null;
            // Failure shows a toast in both cases, unlike cancel below.
            if (IApplication.getInstance().inviteType != 2) {
                UIHelper.showNormToast("分享失败");
            } else {
                UIHelper.showNormToast("邀请失败");
            }
            IApplication.getInstance().inviteType = 0;
        }

        @Override
        public void onCancel() {
            if (onShareComplete != null) {
                onShareComplete.onShareCancle(SharePlatfor.QQ, null);
            }
            onShareComplete = null;
            // Cancelling a plain share shows no toast; only an invite gets one.
            if (IApplication.getInstance().inviteType == 2) {
                UIHelper.showNormToast("取消邀请");
            }
            IApplication.getInstance().inviteType = 0;
        }
    }

    /**
     * Puts key=value into the URL's query and returns the result; a null url comes back as null.
     * For example "page" gives "page?fromlocal=wx", "page?a=1" gives "page?a=1&fromlocal=wx", and
     * "page?fromlocal=old" gives "page?fromlocal=wx".
     */
    private String setUrlParams(String url, String key, String value) {
        // Any exception, such as the UnsupportedOperationException Uri throws for a
        // non-hierarchical URI, is printed and leaves url unchanged.
        try {
            if (url != null) {
                Uri uri = Uri.parse(url);
                Set<String> paramsSet = uri.getQueryParameterNames();
                if (paramsSet != null && paramsSet.size() != 0) {
                    // Takes the replace branch only when the key is present with a non-empty
                    // value; a key present with an empty value, as in "page?fromlocal=", goes to
                    // the append branch.
                    if (paramsSet.contains(key) && !TextUtils.isEmpty(uri.getQueryParameter(key))) {
                        // Only the value of this parameter is swapped; the rest of the URL text
                        // is kept as it was.
                        url = url.replaceAll("([?&]" + Pattern.quote(key) + "=)[^&#]*",
                                "$1" + Matcher.quoteReplacement(value));
                    } else {
                        url = url + "&" + key + "=" + value;
                    }
                } else {
                    // No existing query, so "?" starts one.
                    url = url + "?" + key + "=" + value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * 压缩图片
     */
    public Bitmap getScaleBitmap(Bitmap org) {

        // Scales by THUMB_SIZE divided by the longer side, rounding to the nearest pixel, so the
        // longer side becomes 128 and the aspect ratio is kept. For example 1024x512 gives scale
        // 0.125 and 128x64. Smaller images are enlarged, so 64x32 becomes 128x64. A null or
        // zero-sized bitmap is returned as is.
        if (org != null) {
            int width = org.getWidth();
            int height = org.getHeight();
            if (width != 0 && height != 0) {
                float max = Math.max(width, height);
                float scale = THUMB_SIZE / max;
                int newHeight = (int) (height * scale + 0.5);
                int newWidth = (int) (width * scale + 0.5);
                // Filtering is on for smoother scaling; the input bitmap is not recycled here.
                org = Bitmap.createScaledBitmap(org, newWidth, newHeight, true);
            }
        }
        return org;

    }

    public IWeiboShareAPI getiWeiboShareAPI() {
        return iWeiboShareAPI;
    }


    /**
     * Creates and registers the WeChat handle only if absent, without touching the other SDKs.
     */
    public void initWX(Context context) {
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID");
            iwxapi.registerApp("YOUR_WEIXIN_APP_ID");
        }
    }

    public IWXAPI getIwxapi() {
        return iwxapi;
    }


    /**
     * Returns the path of share_icon.jpg in the external cache dir, writing the bundled share_logo
     * there on first use. Later calls reuse the existing file; it returns null only when the
     * resource fails to decode.
     */
    private String checkSharelocalPic(Context context) {
        String path = context.getExternalCacheDir() + File.separator + "share_icon.jpg";
        File file = new File(path);
        if (!file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_logo);
            if (bitmap == null) {
                return null;
            } else {
                FileUtils.saveBitmap(bitmap, path);
            }
        }
        return path;
    }

    public Tencent getmTencent() {
        return mTencent;
    }

    /**
     * Looks up the QQ package through PackageManager; NameNotFoundException is taken to mean QQ is
     * not installed.
     */
    public boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        boolean s = false;
        try {
            packageManager.getPackageInfo("com.tencent.mobileqq", PackageManager.GET_META_DATA);
            s = true;
        } catch (PackageManager.NameNotFoundException e) {
            s = false;
        }
        return s;
    }


    /**
     * Creates the handle without registerApp when absent, then asks the SDK whether WeChat is
     * installed.
     */
    public boolean isWeixinAvilible(Context context) {
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID");
        }
        return iwxapi.isWXAppInstalled();

    }

    /**
     * Creates the Weibo handle without registerApp when absent, then asks the SDK whether Weibo is
     * installed.
     */
    public boolean isWeiboAvilible(Context context) {
        if (iWeiboShareAPI == null) {
            iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
        }
        return iWeiboShareAPI.isWeiboAppInstalled();
    }


    /**
     * When QQ is missing it shows a toast and, for an Activity context, finishes that Activity and
     * returns false; for any other Context it returns true after the toast.
     */
    private boolean checkQQ(Context context) {
        if (!isQQClientAvailable(context)) {
            UIHelper.showNormToast("请先安装QQ再分享");
            if (context instanceof Activity) {
                ((Activity) context).finish();
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike checkQQ and checkWB, a missing WeChat only shows a toast and returns false; the
     * Activity stays open.
     */
    private boolean checkWX(Context context) {
        if (!isWeixinAvilible(context)) {
            UIHelper.showNormToast("请先安装微信再分享");
            return false;
        }
        return true;
    }

    /**
     * Same pattern as checkQQ: for an Activity context, the Activity is finished before false is
     * returned.
     */
    private boolean checkWB(Context context) {
        if (!isWeiboAvilible(context)) {
            UIHelper.showNormToast("请先安装微博再分享");
            if (context instanceof Activity) {
                ((Activity) context).finish();
                return false;
            }
        }
        return true;
    }


    public static class ShareInfo implements Serializable {
        public String title;
        public String titleSina;
        public String desc;
        public String url;
        public String img;
        public String uid;
        /**
         * toShare takes the platform as its own argument and does not read this field.
         */
        public SharePlatfor shareType;
        // 17: web page, 18: image
        public int shareContentType = 17;
    }

    /**
     * Targets that toShare chooses between: WFriend and WCircle pick the WeChat session or
     * timeline scene, and Qzone goes through QQ's shareToQQ.
     */
    public enum SharePlatfor implements Serializable {
        WFriend,
        WCircle,
        QQ,
        WEIBO,
        Qzone
    }


    /**
     * Within this class only QQResponse calls these, at most once per share, always with
     * SharePlatfor.QQ and a null ShareInfo.
     */
    public interface OnShareComplete {
        void onShareSuccess(SharePlatfor platfor, ShareInfo shareInfo);

        void onShareFail(SharePlatfor platfor, ShareInfo shareInfo);

        void onShareCancle(SharePlatfor platfor, ShareInfo shareInfo);
    }


}
