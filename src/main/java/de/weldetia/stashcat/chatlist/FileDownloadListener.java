/*
 * Reports the outcome of a download started from FilesFragment with a short toast, one text for
 * success and one for failure; the start of a download shows nothing.
 */
package de.weldetia.stashcat.chatlist;

import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.share.FileDownloadController;
import de.weldetia.stashcat_api.model.cloud.File;

class FileDownloadListener implements FileDownloadController.FileDownloadAndSendActionListener {

    /**
     * Used only for its context when a toast is shown.
     */
    final FilesFragment fragment;

    FileDownloadListener(FilesFragment f) { fragment = f; }

    @Override
    public void onDownloadStarted(int downloadID) { }

    /**
     * The toast is the same for every file; the id and file are not shown.
     */
    @Override
    public void onFileReady(int downloadID, File file) {
        Toast.makeText(fragment.getContext(), R.string.toast_download_finished, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDownloadError(int downloadID, String error) {
        Toast.makeText(fragment.getContext(), R.string.toast_download_failed, Toast.LENGTH_SHORT).show();
    }


}
