/*
 * Wraps the FFmpeg Android binary in a single shared instance that compresses or rotates videos by
 * building argument lists and running them as blocking calls. The first getInstance call creates
 * the instance, which loads the binary once. Every getInstance call clears the static callback, so
 * callback() must be chained after getInstance. compressVideo and transformVideo both run through
 * execFFmpegBinarySync, which raises a flag so that isCommandRunning also reports blocking runs.
 * kill stops the process and clears that flag.
 */
package com.obrinor.app.component.ffmpeg;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.obrinor.app.utils.AppInfo;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.util.concurrent.atomic.AtomicBoolean;

public class MediaClient {
    /**
     * This field is volatile so that the double-checked locking in getInstance sees a fully built
     * instance.
     */
    private static volatile MediaClient mediaClient = null;
    private FFmpeg ffmpeg;
    /**
     * Because this field is static, one callback is shared by all callers, and each getInstance
     * call resets it to null.
     */
    private static FFmpegCallback callback;
    /**
     * Set to true while execFFmpegBinarySync is blocked in executeSync. isCommandRunning ORs it
     * with the library's own running check.
     */
    private AtomicBoolean sycnExecute;
    private boolean isInited = false;

    /**
     * Only the context from the first getInstance call is used. isInited is set only when the load
     * handler reports success, and an unsupported device is just logged.
     */
    private MediaClient(Context context) {
        ffmpeg = FFmpeg.getInstance(context);
        sycnExecute = new AtomicBoolean(false);
        try {
            ffmpeg.loadBinary(new FFmpegLoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess() {
                    isInited = true;
                }

                @Override
                public void onFailure() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public static MediaClient getInstance(Context context) {
        if (mediaClient == null) {
            synchronized (MediaClient.class) {
                if (mediaClient == null) {
                    mediaClient = new MediaClient(context);
                }
            }
        }
        // This runs on every call, even when the instance already existed.
        callback = null;
        return mediaClient;
    }

    /**
     * init FFmpeg for app
     */
    public static void init(Context context) {
        getInstance(context);
    }

    private boolean execFFmpegBinarySync(String[] command) {
        // The flag is set before the blocking call and cleared after it on both the normal path
        // and the already-running path.
        sycnExecute.set(true);
        boolean result = false;
        try {
            result = ffmpeg.executeSync(command);
            sycnExecute.set(false);
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            sycnExecute.set(false);
        }
        return result;
    }

    private void execFFmpegBinary(final String[] command) {
        execFFmpegBinary(command, callback);
    }

    /**
     * Forwards each library event to the given callback when that callback is not null. A missing
     * FFmpeg object, or a command that is already running, is reported as a failure.
     */
    private void execFFmpegBinary(final String[] command, final FFmpegCallback callback) {
        if (ffmpeg == null) {
            if (callback != null) {
                callback.onFailure("ffmpeg not init");
            }
        } else {
            try {
                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onFailure(String s) {
                        if (callback != null) {
                            callback.onFailure(s);
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        if (callback != null) {
                            callback.onSuccess(s);
                        }
                    }

                    @Override
                    public void onProgress(String s) {
                        if (callback != null) {
                            callback.onProgress(s);
                        }
                    }

                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
            } catch (FFmpegCommandAlreadyRunningException e) {
                if (callback != null)
                    callback.onFailure(e.toString());
            }
        }
    }

    public MediaClient callback(FFmpegCallback callback) {
        MediaClient.callback = callback;
        return this;
    }

    public boolean compressVideo(String src, String des, int width, int height) {
        // Reads only the rotation tag. The retriever is released in finally even if setDataSource
        // throws.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String ro;
        try {
            retriever.setDataSource(src);
            ro = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //视频的宽高组合成
        String sCmd = width + "x" + height;
        // For tags 90 and 270 the size is swapped: 640 and 360 with "90" gives "360x640". A null
        // or unrecognised tag keeps "640x360".
        switch (ro == null ? "" : ro) {
            //视频没有被旋转过
            case "0":
                sCmd = width + "x" + height;
                break;
            //正对着自己，顺时针旋转九十度
            case "90":
                sCmd = height + "x" + width;
                break;
            //上下颠倒
            case "180":
                sCmd = width + "x" + height;
                break;
            //正对着自己，逆时针旋转九十度
            case "270":
                sCmd = height + "x" + width;
                break;
        }

        // The command is split on spaces, so the source path is encoded to hide its spaces and
        // then decoded back at index 4, the token after -i. For example, "/v/a b.mp4" stays a
        // single token.
        String encode = Uri.encode(src);
        int threads = AppInfo.getNumCores();
        String command = "-threads " + threads + " -y -i " + encode + " -s " + sCmd + " -bufsize 200k -acodec copy -vcodec libx264 -b 200k -bt 200k -maxrate 300k -minrate 200k -preset veryfast -strict experimental " + des;
        String[] cmd = command.split(" ");
        cmd[4] = Uri.decode(cmd[4]);
        return execFFmpegBinarySync(cmd);
    }

    /**
     * Rotates the video according to the given tag using transpose filters. "0" returns false
     * without running, and any unlisted value re-encodes with no filter.
     */
    public boolean transformVideo(String src, String des, String rotation) {
        String vf = "";
        switch (rotation) {
            //视频没有被旋转过
            case "0":
                return false;
            //正对着自己，顺时针旋转九十度
            case "90":
                vf = " -vf transpose=1";
                break;
            //上下颠倒
            case "180":
                // Two 90-degree counter-clockwise transposes make the 180-degree turn.
                vf = " -vf transpose=2,transpose=2";
                break;
            //正对着自己，逆时针旋转九十度
            case "270":
                vf = " -vf transpose=2";
                break;
        }

        String encode = Uri.encode(src);
        int threads = AppInfo.getNumCores();
        String command = "-threads " + threads + " -y -i " + encode + vf + " -strict experimental " + des;
        String[] cmd = command.split(" ");
        // The -vf tokens come after the source path, so index 4 is still the source path.
        cmd[4] = Uri.decode(cmd[4]);
        return execFFmpegBinarySync(cmd);
    }

    /**
     * Clearing the sync flag here makes isCommandRunning return false after a blocking run is
     * killed.
     */
    public void kill() {
        if (ffmpeg != null) {
            ffmpeg.destroyProcess();
            if (sycnExecute != null) {
                sycnExecute.set(false);
            }
        }
    }

    public boolean isCommandRunning() {
        return ffmpeg != null && (ffmpeg.isFFmpegCommandRunning() || sycnExecute.get());
    }
}
