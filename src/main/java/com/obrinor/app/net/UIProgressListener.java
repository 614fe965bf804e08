/*
 * Passes upload progress to the main thread: each progress call from the network thread is posted
 * through a handler on the main looper, where subclasses get it in onUIProgress.
 */
package com.obrinor.app.net;

import android.os.Handler;
import android.os.Looper;

import com.obrinor.app.net.listener.UploadProgressListener;

/**
 * 上传进度监听，进度回调到UI线程
 */
public abstract class UIProgressListener implements UploadProgressListener {

	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onUploadProgress(final long current, final long max, final boolean done) {
		// Posting to one Handler keeps the calls in order, so the UI sees current grow until the
		// last call has done true.
		handler.post(new Runnable() {
			@Override
			public void run() {
				onUIProgress(current, max, done);
			}
		});
	}

	/**
	 * Runs on the main thread.
	 */
	public abstract void onUIProgress(long currentBytes, long contentLength, boolean done);
}
