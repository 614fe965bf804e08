// Stand-in for the LeCloud player's media player: decodes nothing; it only keeps the play state (playing, position) a player view asks for.
package com.braroto.cmf;

import android.view.Surface;

public class MediaPlayer {

    public interface OnVideoRotateListener {
        void onVideoRotate(int degrees);
    }

    private boolean playing;
    private long position;

    /** Nothing is drawn on it. */
    public void setDisplay(Surface surface) {
    }

    /** Never called: no video carries a rotation here. */
    public void setOnVideoRotateListener(OnVideoRotateListener listener) {
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        position = 0;
    }

    public void retry() {
        start();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** 0: the length of an undecoded video is not known. */
    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void seekTo(long position) {
        this.position = position;
    }
}
