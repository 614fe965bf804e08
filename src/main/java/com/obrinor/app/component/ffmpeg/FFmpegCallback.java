/*
 * Receives FFmpeg run events; start, finish and progress default to no-ops, while failure and
 * success must be implemented.
 */
package com.obrinor.app.component.ffmpeg;

public abstract class FFmpegCallback {
    protected void onStart() {
    }

    protected void onFinish() {
    }

    protected void onProgress(String message) {
    }

    protected abstract void onFailure(String s);

    protected abstract void onSuccess(String s);
}
