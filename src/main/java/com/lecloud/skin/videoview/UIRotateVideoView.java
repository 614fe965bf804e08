/*
 * Plays video on a TextureView that is rebuilt when the player reports certain event codes, sized
 * to the screen by aspect ratio, and rotated and scaled once when the player reports a rotation.
 * notifyPlayerEvent swaps in a fresh TextureView, forwards each event to the listener and the skin
 * controller, then fits the view to the video once per new surface. The texture listener hands
 * each new Surface to the player. onConfigurationChanged resizes and rescales the same view for
 * portrait or landscape, and the network receiver is registered in onResume and unregistered in
 * onPause.
 */
package com.lecloud.skin.videoview;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lecloud.sdk.utils.NetworkUtils;
import com.lecloud.skin.activity.NetworkConnectionReceiver;
import com.lecloud.skin.ui.utils.ScreenUtils;
import com.lecloud.skin.ui.utils.UIPlayContext;
import com.lecloud.skin.videoview.vod.UIVodVideoView;
import com.braroto.cmf.MediaPlayer;

/**
 * 支持旋转视频画面的VideoView。
 */
public class UIRotateVideoView extends UIVodVideoView {

	/**
	 * Set by the first rotation callback and never cleared in this class, so later rotation
	 * reports are ignored for the life of this view.
	 */
	private boolean hasRotate;
	/**
	 * mDegree starts at 0, not -1, so the first resetRotate call still hides the view and zeroes
	 * its rotation.
	 */
	private int mDegree;
	/**
	 * A value of -1 means no scale is stored.
	 */
	private float mScaleX = -1, mScaleY = -1;
	/**
	 * Set when resetRotate hides the view with alpha 0; the next event 206 with status 500006
	 * makes it visible again.
	 */
	private boolean mNeedRestoreAlpha;
	
	TextureView surfaceView = null;
	private Surface mSurface;

	protected TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

			// Every new texture gets a new Surface, and the previous Surface is released. A player
			// that is already playing is retried so it renders onto it.
			Surface oldSurface = mSurface;
			mSurface = new Surface(surface);
			player.setDisplay(mSurface);
			if (oldSurface != null) {
				oldSurface.release();
			}
			if (player.isPlaying()) {
				player.retry();
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// Playback stops before the current texture goes away; a texture replaced by a new
			// surface leaves the player running. Returning true lets TextureView release the
			// SurfaceTexture.
			if (surfaceView == null || surfaceView.getSurfaceTexture() == surface) {
				stopAndRelease();
				if (mSurface != null) {
					mSurface.release();
					mSurface = null;
				}
			}
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}
	};

	private NetworkConnectionReceiver connectionReceiver;

	/**
	 * Layout width and height of the TextureView, taken on the first configuration change only and
	 * kept as the default size that portrait restores.
	 */
	private int sW = -1, sH = -1;

	public UIRotateVideoView(final Context context) {
		this(context, new UIPlayContext());
	}

	public UIRotateVideoView(final Context context, UIPlayContext uiPlayContext) {
		super(context, uiPlayContext);
		player.setOnVideoRotateListener(mVideoRotateListener);
		setupConnectionReceiver();
	}

	/**
	 * Runs once, and only when network notices are enabled in the play context. Each child of the
	 * controller's root view that implements OnNetWorkChangeListener is passed to
	 * setNetWorkListener in turn.
	 */
	private void setupConnectionReceiver() {
		if (connectionReceiver == null && uiPlayContext.isUseNetWorkNotice()) {
			connectionReceiver = new NetworkConnectionReceiver(context);
			connectionReceiver.attachUIPlayContext(uiPlayContext);
			int childSize = ((ViewGroup) letvVodUICon.getView())
					.getChildCount();
			for (int i = 0; i < childSize; i++) {
				View baseView = ((ViewGroup) letvVodUICon.getView())
						.getChildAt(i);
				if (baseView instanceof NetworkConnectionReceiver.OnNetWorkChangeListener) {
					connectionReceiver
							.setNetWorkListener((NetworkConnectionReceiver.OnNetWorkChangeListener) baseView);
				}
			}
		}
	}


	/**
	 * 直播界面不固定显示状态，每次重新设置surface
	 */
	@Override
	protected void prepareVideoSurface() {
		// Each call builds a new TextureView, so the listener receives a fresh texture and hands
		// the player a new Surface.
		surfaceView = new TextureView(context);
		setVideoView(surfaceView);
	}

	/**
	 * 直播界面不固定显示状态，每次重新设置surface
	 */
	private void prepareAdSurface() {
		surfaceView = new TextureView(context);
		setVideoView(surfaceView);
	}

	/**
	 * 添加播放视图。
	 */

	protected void setVideoView(TextureView surfaceView) {
		// Leaves one view in the container. surfaceView already points at the new view, so when
		// the old view's texture is destroyed it no longer matches and playback is not stopped.
		videoContiner.removeAllViews();
		surfaceView.setSurfaceTextureListener(surfaceTextureListener);
		// Starts at WRAP_CONTENT and centred. notifyPlayerEvent later writes the real width and
		// height once the video size is known.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoContiner.addView(surfaceView, layoutParams);
	}

	/**
	 * 播放过程中做的控制以及事件处理
	 */
	@Override
	protected void notifyPlayerEvent(int eventCode, Bundle bundle) {

		// Codes 8002 and 8001 each build a new TextureView before the event is dispatched. Only
		// 8001 clears hasReLayout, so the following events refit the new view.
		if (eventCode == 8002) {
			prepareAdSurface();
		} else if (eventCode == 8001) {
			prepareVideoSurface();
			hasReLayout = false;
		}

		// 分发播放事件
		if (listener != null) {
			listener.onStateResult(eventCode, bundle);
		}

		letvVodUICon.processPlayerState(eventCode, bundle);

		switch (eventCode) {
		case 202:
			letvVodUICon.setPlayState(false);
			if (letvVodUICon != null &&  player!= null) {
		    	  letvVodUICon.setDuration(player.getDuration());
			      letvVodUICon.setCurrentPosition(player.getCurrentPosition());
		    }
			// Clearing lastPosition means a later code 208 will not seek.
			lastPosition = 0;
			stopTimer();
			break;
		case 205:
			letvVodUICon.hideLoading();
			letvVodUICon.hideWaterMark();
			break;
		case 206:
			// Status 500006 starts the timer before the inner switch handles the loading and
			// watermark views.
			int info_status = bundle.getInt("status_code");
			if (info_status == 500006) {
				startTimer();
			}
			switch (info_status) {
			// 开始缓冲
			case 500004:
				if (NetworkUtils.hasConnect(context)
						&& !letvVodUICon.isShowLoading()) {
					letvVodUICon.showLoadingProgress();
				}
				break;
			case 500005:
				letvVodUICon.hideLoading();
				break;
			case 500006:
				letvVodUICon.hideWaterMark();
				letvVodUICon.hideLoading();
				break;
			}
			break;
		case 208:
			if (NetworkUtils.hasConnect(context)
					&& !letvVodUICon.isShowLoading()) {
				letvVodUICon.showLoadingProgress();
			}
			// A positive position saved by setLastPostion on code 209 is sought to and shown; 0
			// means no seek.
			if (lastPosition > 0) {
				player.seekTo(lastPosition);
				letvVodUICon.setDuration(player.getDuration());
			    letvVodUICon.setCurrentPosition(lastPosition);
			}
			break;
		case 209:
			setLastPostion();
			isSeeking = false;
			break;
		}

		// Fits the view once: width fills the screen for wide or square video, and height fills it
		// for tall video. hasReLayout stays false until the video size is known and its ratio
		// differs from the screen's. For example, a 1280x720 video on a 1080x1920 screen gives
		// 1080x607, because 1080*720/1280 = 607.5 is truncated.
		if (!hasReLayout && surfaceView != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView
					.getLayoutParams();
			if (layoutParams != null) {
				int wight = ScreenUtils.getWight(context);
				int height = ScreenUtils.getHeight(context);
				int videoWidth = getVideoWidth();
				int videoHeight = getVideoHeight();
				if (videoWidth > 0
						&& videoHeight > 0
						&& videoWidth * height != wight * videoHeight) {
					if (videoWidth >= videoHeight) {
						layoutParams.width = wight;
						layoutParams.height = (int) (wight * videoHeight * 1.0f / videoWidth);
					} else {
						layoutParams.height = height;
						layoutParams.width = (int) (height * videoWidth * 1.0f / videoHeight);
					}
					surfaceView.setLayoutParams(layoutParams);
					hasReLayout = true;
				}
			}
		}

		// Runs after the relayout, on the same status 500006 that hides the loading view, so a
		// view hidden by resetRotate reappears at that point.
		if (eventCode == 206
				&& bundle.getInt("status_code") == 500006) {
			if (mNeedRestoreAlpha) {
				mNeedRestoreAlpha = false;
				surfaceView.setAlpha(1);
			}
		}
	}

	private boolean hasReLayout;

	/**
	 * A stored rotation hides the view and sets its rotation to 0. Any stored scale is written
	 * back to the view, and its field is reset to -1.
	 */
	private void resetRotate() { // also reset alpha
		if (mDegree != -1) {
			mNeedRestoreAlpha = true;
			surfaceView.setAlpha(0);
			surfaceView.setRotation(0);
			mDegree = -1;
		}
		if (mScaleX != -1) {
			surfaceView.setScaleX(mScaleX);
			mScaleX = -1;
		}
		if (mScaleY != -1) {
			surfaceView.setScaleY(mScaleY);
			mScaleY = -1;
		}

	}

	MediaPlayer.OnVideoRotateListener mVideoRotateListener = new MediaPlayer.OnVideoRotateListener() {

		@Override
		public void onVideoRotate(int rotate) {
			// only handle the first rotation
			if (hasRotate)
				return ;
			hasRotate = true;
			resetRotate();			
			mDegree = rotate;
			surfaceView.setRotation(rotate);
			// A quarter turn swaps the picture's axes, so the view is scaled by its height over
			// its width to stay inside its own bounds. For example, a 1080x607 view turned 90
			// degrees gets a scale of 607/1080, about 0.56.
			if (rotate == 90 || rotate == 270 || rotate == -90 || rotate == -270) {
				float scale = surfaceView.getHeight() * 1.0f/ surfaceView.getWidth();
				surfaceView.setScaleX(scale);
				surfaceView.setScaleY(scale);
				// Stored so that onConfigurationChanged can reapply them in portrait for local
				// video.
				mScaleX = surfaceView.getScaleX();
				mScaleY = surfaceView.getScaleY();
			}
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (surfaceView != null) {
			if (sW == -1 || sH == -1) {
				sW = surfaceView.getLayoutParams().width;
				sH = surfaceView.getLayoutParams().height;
			}

			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Only local video with a rotation scale stored by the rotate listener gets that
				// scale back in portrait.
				if ((uiPlayContext.isLocalVideo()) && mScaleX > 0 && mScaleY > 0) {
					surfaceView.setScaleX(mScaleX);
					surfaceView.setScaleY(mScaleY);
				}
				int videoWidth = getVideoWidth();
				int videoHeight = getVideoHeight();
				int wight = ScreenUtils.getWight(context);
				int height = ScreenUtils.getHeight(context);
				// 竖屏状态下，画面比例不符或小于屏幕时按视频比例重新计算大小，否则恢复默认大小
				if (videoWidth > 0
						&& videoHeight > 0
						&& ((videoWidth * sH != sW * videoHeight) || (Math
								.max(sW, sH) < Math.max(wight, height)))) {
					if (videoWidth >= videoHeight) {
						surfaceView.getLayoutParams().width = wight;
						surfaceView.getLayoutParams().height = (int) (wight
								* videoHeight * 1.0f / videoWidth);
					} else {
						surfaceView.getLayoutParams().height = height;
						surfaceView.getLayoutParams().width = (int) (height
								* videoWidth * 1.0f / videoHeight);

					}
				} else {
					// sW and sH hold the size the view had on the first configuration change, not
					// necessarily its size when first added.
					surfaceView.getLayoutParams().height = sH;
					surfaceView.getLayoutParams().width = sW;
				}
				letvVodUICon
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				int wight = ScreenUtils.getWight(context);
				int height = ScreenUtils.getHeight(context);
				
				float rotation = surfaceView.getRotation();
				int videoWidth = getVideoWidth();
				int videoHeight = getVideoHeight();
				// In landscape, a quarter-turned local video is scaled by the video's height over
				// its width rather than by the view's own size.
				if ((uiPlayContext.isLocalVideo()) && (rotation == 90 || rotation == 270 || rotation == -90 || rotation == -270)) {
					float scale = videoHeight * 1.0f / videoWidth;
					surfaceView.setScaleX(scale);
					surfaceView.setScaleY(scale);
				} 
				// Same fit as in notifyPlayerEvent, except that square video takes the height
				// branch here because the test is strict.
				if (videoWidth > videoHeight) {
					surfaceView.getLayoutParams().width = wight;
					surfaceView.getLayoutParams().height = (int) (wight * videoHeight * 1.0f / videoWidth);
				} else {
					surfaceView.getLayoutParams().height = height;
					surfaceView.getLayoutParams().width = (int) (height * videoWidth * 1.0f / videoHeight);
				}
				letvVodUICon.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver exists only if network notices were enabled when the view was constructed,
		// and it is active only between onResume and onPause.
		if (uiPlayContext != null && uiPlayContext.isUseNetWorkNotice()
				&& connectionReceiver != null) {
			connectionReceiver.registerReceiver();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (uiPlayContext != null && uiPlayContext.isUseNetWorkNotice()
				&& connectionReceiver != null) {
			connectionReceiver.unregisterReceiver();
		}
	}
}
