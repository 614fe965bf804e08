// Stand-in for the LeCloud player skin's on-demand video view: plays nothing; it takes a data source and reports player events (codes below) to its listener.
package com.lecloud.skin.videoview.vod;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.braroto.cmf.MediaPlayer;
import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.skin.ui.utils.UIPlayContext;

/**
 * Events: 8001 the video surface is wanted, 208 prepared, 206 info ("status_code" 500006: the
 * picture starts), 205 play error. A local path is prepared and, once started, reported as
 * playing (nothing is decoded or drawn); a cloud source (a Bundle) gets the play error.
 */
public class UIVodVideoView extends RelativeLayout implements IMediaDataVideoView {
    protected Context context;
    protected UIPlayContext uiPlayContext;
    protected MediaPlayer player = new MediaPlayer();
    protected VodUICon letvVodUICon;
    protected ViewGroup videoContiner;
    protected VideoViewListener listener;
    protected long lastPosition;
    protected boolean isSeeking;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean playOnResume;

    /** The skin's controls; this one shows only a loading spinner. */
    public static class VodUICon {
        private final Context context;
        private final RelativeLayout view;
        private final ProgressBar loading;

        VodUICon(Context context) {
            this.context = context;
            view = new RelativeLayout(context);
            loading = new ProgressBar(context);
            loading.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.addView(loading, lp);
        }

        public View getView() {
            return view;
        }

        public void showLoadingProgress() {
            loading.setVisibility(View.VISIBLE);
        }

        public void hideLoading() {
            loading.setVisibility(View.GONE);
        }

        public boolean isShowLoading() {
            return loading.getVisibility() == View.VISIBLE;
        }

        /** No watermark is drawn. */
        public void hideWaterMark() {
        }

        /** The spinner is driven by the calls above; no other control shows the state. */
        public void processPlayerState(int event, Bundle bundle) {
        }

        public void setPlayState(boolean playing) {
        }

        public void setDuration(long duration) {
        }

        public void setCurrentPosition(long position) {
        }

        public void setRequestedOrientation(int orientation) {
            ((Activity) context).setRequestedOrientation(orientation);
        }
    }

    public UIVodVideoView(Context context, UIPlayContext uiPlayContext) {
        super(context);
        this.context = context;
        this.uiPlayContext = uiPlayContext;
        videoContiner = new RelativeLayout(context);
        addView(videoContiner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        letvVodUICon = new VodUICon(context);
        addView(letvVodUICon.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setVideoViewListener(VideoViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDataSource(String path) {
        postEvent(8001, new Bundle());
        postEvent(208, new Bundle());
    }

    /** There is no cloud to play from. */
    @Override
    public void setDataSource(Bundle bundle) {
        postEvent(205, bundle);
    }

    @Override
    public void onStart() {
        player.start();
        Bundle bundle = new Bundle();
        bundle.putInt("status_code", 500006);
        postEvent(206, bundle);
    }

    @Override
    public void onResume() {
        if (playOnResume) {
            player.start();
        }
    }

    @Override
    public void onPause() {
        playOnResume = player.isPlaying();
        player.pause();
    }

    @Override
    public void onDestroy() {
        stopAndRelease();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** Events reach the listener later on the main thread, as from a real player. */
    private void postEvent(final int event, final Bundle bundle) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyPlayerEvent(event, bundle);
            }
        });
    }

    protected void notifyPlayerEvent(int event, Bundle bundle) {
        if (event == 8001) {
            prepareVideoSurface();
        }
        if (listener != null) {
            listener.onStateResult(event, bundle);
        }
        letvVodUICon.processPlayerState(event, bundle);
    }

    /** Where a subclass puts its surface into videoContiner; nothing is drawn on it. */
    protected void prepareVideoSurface() {
    }

    protected void stopAndRelease() {
        handler.removeCallbacksAndMessages(null);
        player.stop();
    }

    /** The time shown by the controls would be refreshed from here; these controls show none. */
    protected void startTimer() {
    }

    protected void stopTimer() {
    }

    protected void setLastPostion() {
        lastPosition = player.getCurrentPosition();
    }

    /** 0: nothing is decoded, so the size is not known. */
    protected int getVideoWidth() {
        return 0;
    }

    protected int getVideoHeight() {
        return 0;
    }
}
