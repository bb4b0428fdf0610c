/*
 * Counts the bytes read through a delegate source and reports the running total to the body's
 * listener after every read.
 */
package de.weldetia.stashcat_api.utils;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

class ProgressSource extends ForwardingSource {
	final ProgressRequestBody requestBody;
	long totalBytesRead = 0L;

	ProgressSource(ProgressRequestBody requestBody, Source delegate) {
		super(delegate);
		this.requestBody = requestBody;
	}

	@Override
	public long read(final Buffer sink, final long byteCount) throws IOException {
		long bytesRead = super.read(sink, byteCount);
		// A result of -1 means end of stream. It adds nothing and is reported with done set to
		// true.
		totalBytesRead += bytesRead != -1 ? bytesRead : 0;
		requestBody.listener.onProgress(totalBytesRead, requestBody.body.contentLength(), bytesRead == -1);
		return bytesRead;
	}
}
