/*
 * Handles a finished or failed file fetch for an Activity: a ready file is either opened or used
 * to refresh the file's status views, while a missing file or an error clears the download state
 * on the UI thread, and an error also shows its message in a long toast.
 */
package de.weldetia.stashcat.files;

import android.app.Activity;
import android.widget.Toast;

import de.weldetia.stashcat.callbacks.FileCallbacks;
import de.weldetia.stashcat_api.model.cloud.File;

final class FileOpenCallback implements FileCallbacks {

    final boolean saveLocally;
    final Activity activity;
    final int requestCode;
    final File file;
    final FileUtils.FileListener listener;
    final boolean keepEncrypted;

    FileOpenCallback(boolean saveLocally, Activity activity, int requestCode, File file, FileUtils.FileListener listener, boolean keepEncrypted) {
        this.saveLocally = saveLocally;
        this.activity = activity;
        this.requestCode = requestCode;
        this.file = file;
        this.listener = listener;
        this.keepEncrypted = keepEncrypted;
    }

    @Override
    public void onFileReady(java.io.File localFile) {
        // A null file means nothing was fetched, so only the download indicator for requestCode is
        // reset.
        if (localFile != null) {
            if (saveLocally) {
                FileUtils.openFile(activity, requestCode, file, listener, keepEncrypted);
            } else {
                FileUtils.updateFileStatusViews(activity, file, listener);
            }
        } else {
            ViewUtils.runOnUiThreadSafely(activity, () -> listener.setDownloadState(false, requestCode));
        }
    }

    @Override
    public void onError(String s) {
        // Posted as two separate UI tasks: the state reset runs first, then the toast with the
        // error text.
        ViewUtils.runOnUiThreadSafely(activity, () -> listener.setDownloadState(false, requestCode));
        ViewUtils.runOnUiThreadSafely(activity, () -> Toast.makeText(activity, s, Toast.LENGTH_LONG)
                .show());
    }
}
