/*
 * After a successful upload, shows a success toast with the file name and then opens the uploaded
 * file through the uploader, both on the UI thread of the uploader's activity. The quota and error
 * callbacks do nothing.
 */
package de.weldetia.stashcat.files;

import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.cloud.File;

class ToastUploadListener implements FileUploader.UploadListener {

    final FileUploader uploader;
    final String fileName;

    ToastUploadListener(FileUploader uploader, String fileName) {
        this.uploader = uploader;
        this.fileName = fileName;
    }

    @Override
    public void onQuotaExceeded(long used, long quota) {

    }

    @Override
    public void onUploadComplete(File file) {
        // The toast and the opening run in one block, so the file opens only after the toast has
        // been shown.
        ViewUtils.runOnUiThreadSafely(uploader.activity, () -> {
            Toast.makeText(uploader.activity, String.format(uploader.activity.getString(R.string.upload_success), fileName), Toast.LENGTH_SHORT).show();
            uploader.openFile(file);
        });
    }

    @Override
    public void onUploadError(ApiError apiError) {

    }
}
