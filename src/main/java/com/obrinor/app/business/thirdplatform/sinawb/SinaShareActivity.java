/*
 * Sends a share request to the Weibo client and reports the result. onCreate creates and registers
 * the SDK API. share() then reads the type code, text, bitmap and SinaShareEntity from the
 * launching intent, builds SDK objects with the get*Obj helpers, and sends them through
 * sendMultiMessage or sendSingleMessage depending on the API level the installed client reports.
 * The client's reply reaches handleWeiboResponse through onNewIntent or a recreated onCreate, and
 * that call invokes onResponse, which shows a toast, posts an event on success and finishes the
 * activity. mWeiboShareAPI is shared by every step, so nothing may use it before onCreate assigns
 * it.
 */
package com.obrinor.app.business.thirdplatform.sinawb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.thirdplatform.ThirdPlatform;
import com.obrinor.app.component.view.LoadingDialog;
import com.obrinor.app.event.ThirdShareEvent;
import com.obrinor.app.model.SinaShareEntity;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;

import de.greenrobot.event.EventBus;

public class SinaShareActivity extends Activity implements
		IWeiboHandler.Response {

	/**
	 * Assigned in onCreate and used by share(), onNewIntent and both send methods.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * Created lazily by showLoadingDialog and reused by later calls.
	 */
	private LoadingDialog loadingDialog = null;

	/**
	 * Intent extra keys read by share(): the int type code under this key, a String under the text
	 * key, a Parcelable Bitmap under the image key and a Serializable SinaShareEntity under the
	 * multi key.
	 */
	public static final String SINA_SHARE_TYPE_TYPE = "shareType";

	public static final String SINA_SHARE_TYPE_TEXT_VALUES = "sharetext";

	public static final String SINA_SHARE_TYPE_IMAGE_VALUES = "shareimgae";

	public static final String SINA_SHARE_TYPE_MULTT_VALUES = "sharemult";

	/**
	 * Type codes for the shareType extra; any other value reaches the default branches in share()
	 * and sends no request.
	 */
	public static final int SINA_SHARE_TYPE_TEXT = 0x1;
	public static final int SINA_SHARE_TYPE_IMAGE = 0x2;
	public static final int SINA_SHARE_TYPE_MULT_WEB = 0x3;
	public static final int SINA_SHARE_TYPE_MULT_MUSIC = 0x4;
	public static final int SINA_SHARE_TYPE_MULT_VIDEO = 0x5;
	public static final int SINA_SHARE_TYPE_MULT_VOICE = 0x6;

	/**
	 * Overwritten in share() from the intent, where a missing extra gives 0, which matches no type
	 * code.
	 */
	private int shareType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third_wx_entry);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, SinaUtils.APP_KEY);
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端

		// On recreation, the Weibo result carried by the launching intent is handled, and
		// share() runs only on the first creation.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		} else {
			share();
		}
	}

	private void share() {
		String shareText = getIntent()
				.getStringExtra(SINA_SHARE_TYPE_TEXT_VALUES);
		Bitmap bmp = (Bitmap) getIntent().getParcelableExtra(
				SINA_SHARE_TYPE_IMAGE_VALUES);
		SinaShareEntity sinaShareEntity = (SinaShareEntity) getIntent()
				.getSerializableExtra(SINA_SHARE_TYPE_MULTT_VALUES);
		shareType = getIntent().getIntExtra(SINA_SHARE_TYPE_TYPE, 0);

		// When the client is missing or does not support SDK sharing, only a toast is shown and no
		// request is sent.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			// 10351 及以上版本支持同时分享多条消息
			if (supportApi >= 10351) {
				// Newer clients take one multi-message holding text and image when present, plus
				// at most one media object; for example, type 0x3 with empty text and no bitmap
				// sends only the webpage object, because getTextObj and getImageObj return null
				// for those.
				switch (shareType) {
				case SINA_SHARE_TYPE_TEXT:
					sendMultiMessage(getTextObj(shareText), null, null);
					break;
				case SINA_SHARE_TYPE_IMAGE:
					sendMultiMessage(getTextObj(shareText), getImageObj(bmp),
							null);
					break;
				case SINA_SHARE_TYPE_MULT_WEB:
					sendMultiMessage(
							getTextObj(shareText),
							getImageObj(bmp),
							getWebpageObj(sinaShareEntity.title,
									sinaShareEntity.description,
									sinaShareEntity.thumBitmap,
									sinaShareEntity.url));
					break;
				case SINA_SHARE_TYPE_MULT_MUSIC:
					sendMultiMessage(
							getTextObj(shareText),
							getImageObj(bmp),
							getMusicObj(sinaShareEntity.title,
									sinaShareEntity.description,
									sinaShareEntity.thumBitmap,
									sinaShareEntity.url));
					break;
				case SINA_SHARE_TYPE_MULT_VIDEO:
					sendMultiMessage(
							getTextObj(shareText),
							getImageObj(bmp),
							getVideoObj(sinaShareEntity.title,
									sinaShareEntity.description,
									sinaShareEntity.thumBitmap,
									sinaShareEntity.url));
					break;
				case SINA_SHARE_TYPE_MULT_VOICE:
					sendMultiMessage(
							getTextObj(shareText),
							getImageObj(bmp),
							getVoiceObj(sinaShareEntity.title,
									sinaShareEntity.description,
									sinaShareEntity.thumBitmap,
									sinaShareEntity.url));
					break;
				default:
					break;
				}

			} else {
				// Older clients take one object per request, so text is dropped for the image
				// type, and text and image are both dropped for the media types.
				switch (shareType) {
				case SINA_SHARE_TYPE_TEXT:
					sendSingleMessage(getTextObj(shareText));
					break;
				case SINA_SHARE_TYPE_IMAGE:
					sendSingleMessage(getImageObj(bmp));
					break;
				case SINA_SHARE_TYPE_MULT_WEB:
					sendSingleMessage(getWebpageObj(sinaShareEntity.title,
							sinaShareEntity.description,
							sinaShareEntity.thumBitmap, sinaShareEntity.url));
					break;
				case SINA_SHARE_TYPE_MULT_MUSIC:
					sendSingleMessage(getMusicObj(sinaShareEntity.title,
							sinaShareEntity.description,
							sinaShareEntity.thumBitmap, sinaShareEntity.url));
					break;
				case SINA_SHARE_TYPE_MULT_VIDEO:
					sendSingleMessage(getVideoObj(sinaShareEntity.title,
							sinaShareEntity.description,
							sinaShareEntity.thumBitmap, sinaShareEntity.url));
					break;
				case SINA_SHARE_TYPE_MULT_VOICE:
					sendSingleMessage(getVoiceObj(sinaShareEntity.title,
							sinaShareEntity.description,
							sinaShareEntity.thumBitmap, sinaShareEntity.url));
					break;
				default:
					break;
				}
			}
		} else {
			UIHelper.showEdnToast("微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// A null response shows no toast, but the activity still finishes below.
		if (baseResp != null) {
			switch (baseResp.errCode) {
			// Only success posts a ThirdShareEvent for the SINA platform on the default EventBus;
			// cancel and failure show a toast only, and any other code does nothing here.
			case WBConstants.ErrorCode.ERR_OK:
				UIHelper.showEdnToast("分享成功");
				EventBus.getDefault().post(
						new ThirdShareEvent(ThirdPlatform.PlatformType.SINA, true));
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				UIHelper.showEdnToast("分享取消");
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				UIHelper.showEdnToast("分享失败" + baseResp.errCode + baseResp.errMsg);
				break;
			}
		}
		// Finishing on every response closes this screen once the client has answered, whatever
		// the result.
		finish();
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。 注意：当
	 * {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
	 * 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
	 */
	private void sendSingleMessage(BaseMediaObject mediaObject) {

		// 1. 初始化微博的分享消息
		final WeiboMessage weiboMessage = new WeiboMessage();
		// The single message carries only this one object, whichever type the caller built.
		weiboMessage.mediaObject = mediaObject;

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// Hands the request to the SDK, which opens the client's share screen; its reply comes
		// back through onNewIntent.
		mWeiboShareAPI.sendRequest(this, request);
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。 注意：当
	 * {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
	 * 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
	 */
	private void sendMultiMessage(TextObject textObj, ImageObject imageObj,
			BaseMediaObject baseMessage) {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Each slot is set only when its argument is non-null, so a missing text, image or media
		// object leaves that slot unset.
		if (textObj != null) {
			weiboMessage.textObject = textObj;
		}

		if (imageObj != null) {
			weiboMessage.imageObject = imageObj;
		}
		if (baseMessage != null) {
			weiboMessage.mediaObject = baseMessage;
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		// The transaction is the current time in milliseconds, set just before sending.
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(this, request);
	}

	/**
	 * Reuses one dialog instance, so a later call only changes the title and shows it again.
	 */
	public void showLoadingDialog(String text) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.setTextTitle(text);
		loadingDialog.show();
	}

	public void dismissLoadingDialog() {
		// Does nothing when the dialog was never created or is already hidden.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 创建文本消息对象。
	 */
	private TextObject getTextObj(String shareText) {
		TextObject textObject = null;
		// Returns null for null or empty text, which sendMultiMessage then leaves out of the
		// message.
		if (shareText != null && !"".equals(shareText)) {
			textObject = new TextObject();
			textObject.text = shareText;
		}
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 */
	private ImageObject getImageObj(Bitmap bmp) {
		ImageObject imageObject = null;
		// A missing bitmap gives null, so the image slot stays empty in a multi-message.
		if (bmp == null) {
			return null;
		} else {
			imageObject = new ImageObject();
			imageObject.setImageObject(bmp);
		}
		return imageObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj(String title, String description,
			Bitmap thumBitmap, String url) {
		WebpageObject mediaObject = new WebpageObject();
		// Each media object gets a fresh GUID from the SDK utility as its identifier.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = description;
		// 设置缩略图。 注意：最终压缩过的缩略图大小不得超过 32kb。
		mediaObject.setThumbImage(thumBitmap);
		// The entity url becomes the action URL; the default text is a fixed string, not taken
		// from the entity.
		mediaObject.actionUrl = url;
		mediaObject.defaultText = "Webpage 默认文案";
		return mediaObject;
	}

	/**
	 * 创建多媒体（音乐）消息对象。
	 * 
	 * @return 多媒体（音乐）消息对象。
	 */
	private MusicObject getMusicObj(String title, String description,
			Bitmap thumBitmap, String url) {
		MusicObject mediaObject = new MusicObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = description;
		// 设置缩略图。 注意：最终压缩过的缩略图大小不得超过 32kb。
		mediaObject.setThumbImage(thumBitmap);
		mediaObject.actionUrl = url;
		// The data URLs and the duration of 10 are fixed values; only title, description,
		// thumbnail and action URL come from the caller.
		mediaObject.dataUrl = "www.weibo.com";
		mediaObject.dataHdUrl = "www.weibo.com";
		mediaObject.duration = 10;
		mediaObject.defaultText = "Music 默认文案";
		return mediaObject;
	}

	/**
	 * 创建多媒体（视频）消息对象。
	 * 
	 * @return 多媒体（视频）消息对象。
	 */
	private VideoObject getVideoObj(String title, String description,
			Bitmap thumBitmap, String url) {
		VideoObject mediaObject = new VideoObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = description;
		// 设置缩略图。 注意：最终压缩过的缩略图大小不得超过 32kb。
		mediaObject.setThumbImage(thumBitmap);
		mediaObject.actionUrl = url;
		// Built the same way as the music object, with the same fixed data URLs and duration.
		mediaObject.dataUrl = "www.weibo.com";
		mediaObject.dataHdUrl = "www.weibo.com";
		mediaObject.duration = 10;
		mediaObject.defaultText = "Vedio 默认文案";
		return mediaObject;
	}

	/**
	 * 创建多媒体（音频）消息对象。
	 * 
	 * @return 多媒体（音频）消息对象。
	 */
	private VoiceObject getVoiceObj(String vedeoTitle,
			String vedeodescription, Bitmap bitmap, String url) {
		VoiceObject mediaObject = new VoiceObject();
		mediaObject.identify = Utility.generateGUID();
		// The parameters are used as title, description, thumbnail and action URL, the same as in
		// the other media builders.
		mediaObject.title = vedeoTitle;
		mediaObject.description = vedeodescription;
		// 设置缩略图。 注意：最终压缩过的缩略图大小不得超过 32kb。
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = url;
		mediaObject.dataUrl = "www.weibo.com";
		mediaObject.dataHdUrl = "www.weibo.com";
		mediaObject.duration = 10;
		mediaObject.defaultText = "Voice 默认文案";
		return mediaObject;
	}

}
