/*
 * Wraps another upload listener and closes the upload's input stream on each of the three outcomes
 * (completion, error, quota exceeded) before forwarding the same call to the wrapped listener. A
 * failing close is only logged, so the delegate is still notified in every case. A null stream or
 * a null delegate is simply skipped.
 */
package de.weldetia.stashcat.files;

import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.cloud.File;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.IOException;
import java.io.InputStream;

class StreamClosingUploadListener implements FileUploader.UploadListener {

    final FileUploader uploader;
    final InputStream stream;
    final FileUploader.UploadListener delegate;

    StreamClosingUploadListener(FileUploader uploader, InputStream stream, FileUploader.UploadListener delegate) {
        this.uploader = uploader;
        this.stream = stream;
        this.delegate = delegate;
    }

    @Override
    public void onUploadComplete(File file) {
        // The stream is closed before the delegate runs, so the delegate always sees it already
        // released.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // A close failure is logged at error level here but only as a warning in the two
            // failure callbacks.
            StashLogger.error(uploader.logTag, "doUploadFileWithUri - onSucess upload:", e);
        }

        if (delegate != null)
            delegate.onUploadComplete(file);
    }

    @Override
    public void onUploadError(ApiError apiError) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            StashLogger.warn(uploader.logTag, "doUploadFileWithUri - onFail:", e);
        }

        if (delegate != null)
            delegate.onUploadError(apiError);
    }

    @Override
    public void onQuotaExceeded(long used, long quota) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            StashLogger.warn(uploader.logTag, "doUploadFileWithUri - onFailBecauseQuota:", e);
        }

        if (delegate != null)
            delegate.onQuotaExceeded(used, quota);
    }
}
