/*
 * Plays one video in a LeCloud skin player view, configured entirely from the launching intent's
 * extras. onIntent keeps the extras bundle and the serialized feed item, and onInitViews reads
 * both, so it relies on onIntent having run first. onInitViews builds a UIPlayContext from a
 * stored wifi setting, the local flag, a cover image and a share button, then creates a
 * UIRotateVideoView, adds it to the container and gives it either a file path or the whole bundle
 * as its source. The lifecycle callbacks forward resume, pause, destroy and configuration changes
 * to that view. Player state events come back through mVideoViewListener.
 */
package com.obrinor.app.component.leCloud;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.share.ShareDialog;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.leCloud.utils.LetvParamsUtils;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.utils.ImageTools;
import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.skin.ui.utils.UIPlayContext;
import com.lecloud.skin.videoview.UIRotateVideoView;

import java.io.InputStream;

public class LePlayVideoActivity extends BaseActivity  {

	/**
	 * Created on the first share click and reused on every later click.
	 */
	private ShareDialog shareDialog;
	private Bundle bundle;
	private FeedItem feedItem;
	/**
	 * Set to true by the share click and consumed by the next onResume, which then skips resuming
	 * the player once.
	 */
	private boolean isShareResume;

	private IMediaDataVideoView videoView;
	//VideoViewListener
	VideoViewListener mVideoViewListener = new VideoViewListener() {
		
		@Override
		public void onStateResult(int event, Bundle bundle) {
			// Every state event is handed to all three handlers, in this order.
			handleVideoInfoEvent(event, bundle);
			handlePlayerEvent(event, bundle);
			//直播事件
			handleLiveEvent(event, bundle);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Keeps the screen awake while this window is shown, so the display does not time out
		// during playback.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setTranslucentStatus(false);
		setContentView(R.layout.aty_play_video);

	}

	@Override
	protected void onIntent(Intent intent) {
		super.onIntent(intent);
		bundle = intent.getExtras();
		// Stays null when the intent carries no "extra" item; onInitViews then turns sharing off.
		feedItem = (FeedItem) bundle.getSerializable("extra");
	}

	@Override
	protected void onInitViews() {

		final String path = bundle.getString("video_path");
		boolean isLocal = bundle.getBoolean("is_local");
		final String coverUrl = bundle.getString("cover_img_url");

		UIPlayContext uiPlayContext = new UIPlayContext();
		//是否在非wifi网络情况下继续播放
		Boolean isNoWifiContinue = (Boolean) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).find("video_setting");
		uiPlayContext.setNoWifiContinue(isNoWifiContinue == null ? false : isNoWifiContinue);
		uiPlayContext.setLocalVideo(isLocal);
		// The share listener reads feedItem, so the share button is disabled when there is no
		// item.
		if (feedItem ==null)
		{
			uiPlayContext.setEnableShare(false);
		}
		if(!TextUtils.isEmpty(coverUrl)) {
			// The cover is first requested as a stream through ImageTools; only when that yields
			// null is the URL handed to the player to load itself.
			InputStream in = ImageTools.getInputStreamFromFresco(coverUrl);
			if(in !=null) {
				uiPlayContext.setCoverImgStream(in);
			} else {
				uiPlayContext.setCoverImgUrl(coverUrl);
			}
		}

		uiPlayContext.setShareClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Share info is filled only when the dialog is first built, so later clicks show
				// the same title, content, link and picture.
				if(shareDialog == null) {
					shareDialog = new ShareDialog(activity);
					shareDialog.setFeedItem(feedItem);
					int type = feedItem.getType();
					// Types above 3 are passed to the dialog as -1; for example, type 5 becomes -1
					// while type 2 is passed unchanged.
					if(type>3) {
						type = -1;
					}
					// The picture URL stays empty unless the item has both video info and a head
					// picture.
					String url = "";
					if(feedItem.getVideoInfo () != null&&feedItem.getVideoInfo().getHeadPicUrl()!=null)
					{
						 url = 	feedItem.getVideoInfo().getHeadPicUrl().getUrl();
					}
					shareDialog.setFullShareInfo(feedItem.getTitle(),feedItem.getContent(),feedItem.getWebUrl(),url,type);
				}
				// Set before the dialog is shown, so the resume that follows sharing does not
				// restart the player.
				isShareResume = true;
				shareDialog.show();
			}
		});

		videoView = new UIRotateVideoView(this, uiPlayContext);
		RelativeLayout videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
		// Index 0 places the player beneath the container's other children, such as the close
		// button, because earlier children are drawn first; computeContainerSize gives it the full
		// screen size, centered.
		videoContainer.addView((View) videoView, 0, LetvParamsUtils.computeContainerSize());
		videoView.setVideoViewListener(mVideoViewListener);

		// Playback uses a file path only when is_local is true and the path is non-empty; in every
		// other case the whole extras bundle goes to the view and must carry the keys the player
		// expects.
		if (!TextUtils.isEmpty(path) && isLocal) {
			videoView.setDataSource(path);
		} else {
			videoView.setDataSource(bundle);
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override protected void onResume() {
		super.onResume();
		// The null check covers the case where onResume runs before onInitViews has created the
		// view.
		if (videoView != null&&!isShareResume) {
			videoView.onResume();
		}
		// Cleared on every resume, so at most one resume is skipped per share click.
		isShareResume = false;
	}

	@Override protected void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.onPause();
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			videoView.onDestroy();
		}
	}

	/**
	 * 横竖屏切换
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pushes the new configuration into the app resources before the view handles it, so
		// resources read during the orientation change match the new configuration.
		getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());
		if (videoView != null) {
			videoView.onConfigurationChanged(newConfig);
		}
	}

		/**
		 * 基本状态点播或回放类型
		 * 
		 */
		private void handlePlayerEvent(int state, Bundle bundle) {
	
			// Only state 208 is acted on here, by calling onStart on the view; all other states
			// fall through unchanged.
			switch (state) {
			//点击播放
			case 208:
				//开始播放
				if(videoView!= null){
					videoView.onStart();
				}
				break;
			default:
				break;
			}
		}
	
		/**
		 * 基本状态直播类型
		 * 
		 */
		private void handleLiveEvent(int state, Bundle bundle) {
	
		}
	
		/**
		 * 详细视频信息的事件回调
		 * 
		 * @param event
		 * @param bundle
		 */
		private void handleVideoInfoEvent(int event, Bundle bundle) {
	
		}
}
