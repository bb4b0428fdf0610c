/*
 * Receives the outcome of one attachment upload. On success it sends the uploaded file as a
 * message. On every outcome it releases the keyboard content permission it holds.
 */
package de.weldetia.stashcat.channel.details;

import androidx.core.view.inputmethod.InputContentInfoCompat;

import de.weldetia.stashcat.files.FileUploader;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.cloud.File;

class FileUploadListener implements FileUploader.UploadListener {

    final ChatFragment host;
    /**
     * The content info from the keyboard; its permission is released in each callback below.
     */
    final InputContentInfoCompat progress;

    FileUploadListener(ChatFragment host, InputContentInfoCompat progress) {
        this.host = host;
        this.progress = progress;
    }

    @Override
    public void onUploadComplete(File file) {
        // The file is attached with empty text, so the message carries only the attachment.
        host.messageSender.attachFile(file, "");
        // The permission is released only after attachFile returns.
        progress.releasePermission();
    }

    @Override
    public void onUploadError(ApiError apiError) {
        progress.releasePermission();
    }

    @Override
    public void onQuotaExceeded(long quota, long available) {
        progress.releasePermission();
    }

}
