/*
 * Wraps an OkHttp response body so that reads from its source report cumulative progress to a
 * listener. Content type and length come straight from the wrapped body.
 */
package de.weldetia.stashcat_api.utils;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends ResponseBody {

	final ResponseBody body;
	final ProgressListener listener;
	private BufferedSource bufferedSink;


	public ProgressRequestBody(final ResponseBody body, final ProgressListener listener) {
		this.body = body;
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return body.contentType();
	}

	@Override
	public long contentLength() {
		return body.contentLength();
	}

	@Override
	public BufferedSource source() {
		// The wrapped source is built once and cached, so repeated source() calls share one byte
		// counter.
		if (bufferedSink == null) {
			bufferedSink = Okio.buffer(wrapSink(body.source()));
		}
		return bufferedSink;
	}

	private Source wrapSink(Source source) {
		return new ProgressSource(this, source);
	}

	public interface ProgressListener {
		void onProgress(long totalBytesRead, long contentLength, boolean done);
	}
}
