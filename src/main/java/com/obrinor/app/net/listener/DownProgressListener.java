/*
 * Callback for download progress, with a flag set when the transfer is done.
 */
package com.obrinor.app.net.listener;

/**
 * 下载进度监听
 */
public interface DownProgressListener {
	void onDownProgress(long current, long max, boolean done);
}
