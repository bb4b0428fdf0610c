/*
 * Handles a finished upload by showing a success toast with the file name on the UI thread,
 * optionally deleting the local source file, and passing the uploaded cloud file and the caller's
 * tag on to a component listener. The quota and error callbacks do nothing, so the local file is
 * kept whenever an upload does not complete.
 */
package de.weldetia.stashcat.files;

import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat_api.error.ApiError;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.File;

class FileDeletingUploadListener implements FileUploader.UploadListener {

    final FileUploader uploader;
    final String fileName;
    final boolean deleteAfterUpload;
    final File localFile;
    final ComponentUtils.ComponentListener listener;
    final String tag;

    FileDeletingUploadListener(FileUploader uploader, String fileName, boolean deleteAfterUpload, File localFile, ComponentUtils.ComponentListener listener, String tag) {
        this.uploader = uploader;

        this.fileName = fileName;
        this.deleteAfterUpload = deleteAfterUpload;
        this.localFile = localFile;
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public void onQuotaExceeded(long used, long quota) {

    }

    @Override
    public void onUploadComplete(de.weldetia.stashcat_api.model.cloud.File file) {
        ViewUtils.runOnUiThreadSafely(uploader.activity, () -> Toast.makeText(uploader.activity, String.format(uploader.activity.getString(R.string.upload_success), fileName), Toast.LENGTH_SHORT).show());

        if (deleteAfterUpload) {
            // A failed delete is only logged; the listener is still notified either way.
            if (localFile.delete()) {
                StashLogger.debug(uploader.logTag, "file deleted after upload - " + localFile.getName());
            } else {
                StashLogger.debug(uploader.logTag, "file not deleted after upload - " + localFile.getName());
            }
        }

        // A null listener is allowed, and the upload then ends after the toast and the optional
        // delete.
        if (listener != null)
            listener.onFileSelected(file, tag);
    }

    @Override
    public void onUploadError(ApiError apiError) {

    }
}
