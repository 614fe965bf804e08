// Stand-in for FFmpegAndroid's FFmpeg: runs the commands with Debian's ffmpeg program (/usr/bin/ffmpeg) instead of a bundled binary.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs each command with the ffmpeg program at /usr/bin/ffmpeg instead of a binary shipped inside
 * the app, so getInstance ignores its context and loadBinary copies nothing: it only checks that
 * the program is executable and then calls onStart, onSuccess and onFinish before returning, where
 * FFmpegAndroid prepares its own binary in the background.
 */
public class FFmpeg {
    private static final File BINARY = new File("/usr/bin/ffmpeg");
    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;
    private volatile Process process;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public void loadBinary(FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (!BINARY.canExecute()) {
            throw new FFmpegNotSupportedException("no ffmpeg program at " + BINARY);
        }
        handler.onStart();
        handler.onSuccess();
        handler.onFinish();
    }

    /** Runs the command on a worker thread; the handler hears of it on the main thread. */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        claim();
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                final boolean success = runCommand(cmd, output, handler);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    /** Runs the command on this thread; true when ffmpeg ends without an error. */
    public boolean executeSync(String[] cmd) throws FFmpegCommandAlreadyRunningException {
        claim();
        return runCommand(cmd, new StringBuilder(), null);
    }

    public void destroyProcess() {
        Process p = process;
        if (p != null) {
            p.destroy();
        }
    }

    public synchronized boolean isFFmpegCommandRunning() {
        return running;
    }

    private synchronized void claim() throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("an ffmpeg command is already running");
        }
        running = true;
    }

    /** Collects ffmpeg's output (and errors) line by line, handing each line on when there is a handler. */
    private boolean runCommand(String[] cmd, StringBuilder output, final ExecuteBinaryResponseHandler handler) {
        List<String> command = new ArrayList<>();
        command.add(BINARY.getPath());
        command.addAll(Arrays.asList(cmd));
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                if (handler != null) {
                    final String progress = line;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onProgress(progress);
                        }
                    });
                }
            }
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            output.append(e);
            return false;
        } finally {
            process = null;
            synchronized (this) {
                running = false;
            }
        }
    }
}
