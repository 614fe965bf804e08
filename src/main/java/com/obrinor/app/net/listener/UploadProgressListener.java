/*
 * Callback for upload progress, with a flag set when the transfer is done.
 */
package com.obrinor.app.net.listener;

/**
 * 上传进度监听
 */
public interface UploadProgressListener {
	void onUploadProgress(long current, long max, boolean done);
}
