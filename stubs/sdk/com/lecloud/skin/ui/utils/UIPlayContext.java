// Stand-in for the LeCloud player skin: the play options a screen gives the player view.
package com.lecloud.skin.ui.utils;

import android.view.View;

import java.io.InputStream;

public class UIPlayContext {
    private boolean noWifiContinue;
    private boolean localVideo;
    private boolean enableShare = true;
    private InputStream coverImgStream;
    private String coverImgUrl;
    private View.OnClickListener shareClickListener;

    public void setNoWifiContinue(boolean noWifiContinue) {
        this.noWifiContinue = noWifiContinue;
    }

    /** A network notice is used unless the user chose to go on playing off Wi-Fi. */
    public boolean isUseNetWorkNotice() {
        return !noWifiContinue;
    }

    public void setLocalVideo(boolean localVideo) {
        this.localVideo = localVideo;
    }

    public boolean isLocalVideo() {
        return localVideo;
    }

    public void setEnableShare(boolean enableShare) {
        this.enableShare = enableShare;
    }

    public void setCoverImgStream(InputStream coverImgStream) {
        this.coverImgStream = coverImgStream;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public void setShareClickListener(View.OnClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }
}
