/*
 * Wraps another request body to report upload progress while keeping its type and length. writeTo
 * pushes the wrapped body through a forwarding sink that adds each chunk's byte count and tells
 * the listener after every write, on the thread doing the upload.
 */
package com.obrinor.app.net.response;

import com.obrinor.app.net.listener.UploadProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 带上传进度的请求体：包装原请求体，每写出一段数据回调一次进度
 */
public class UploadProgressRequestBody extends RequestBody {

	private final RequestBody requestBody;
	private final UploadProgressListener listener;

	public UploadProgressRequestBody(RequestBody requestBody, UploadProgressListener listener) {
		this.requestBody = requestBody;
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return requestBody.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return requestBody.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		// Read once before writing; if the length is -1 (unknown), current never equals max and
		// done is never true.
		final long max = contentLength();
		BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
			long current = 0;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				// Forwards first, so progress counts only bytes already passed on; e.g. 10000
				// bytes in chunks of 8192 and 1808 report (8192, false) then (10000, true).
				super.write(source, byteCount);
				current += byteCount;
				listener.onUploadProgress(current, max, current == max);
			}
		});
		requestBody.writeTo(progressSink);
		// The buffered sink holds the last bytes until flushed; without this, the tail and its
		// final progress call would not reach the connection.
		progressSink.flush();
	}
}
