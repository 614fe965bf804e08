// Stand-in for FFmpegAndroid: told whether the ffmpeg program can be used.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {
    void onStart();

    void onFinish();

    void onSuccess();

    void onFailure();
}
