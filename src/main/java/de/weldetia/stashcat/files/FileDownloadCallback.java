/*
 * Forwards the outcome of a file download to the listener held in its DownloadProperties, and on
 * an error may start the same download again without decryption.
 */
package de.weldetia.stashcat.files;

import de.weldetia.stashcat.callbacks.FileCallbacks;
import de.weldetia.stashcat.media.DownloadProperties;
import de.weldetia.stashcat_api.model.cloud.File;

final class FileDownloadCallback implements FileCallbacks {

    final DownloadProperties download;
    final File file;

    FileDownloadCallback(DownloadProperties download, File file) {
        this.download = download;
        this.file = file;
    }

    @Override
    public void onFileReady(java.io.File localFile) {
        download.getListener().onFileReady(localFile);
    }

    @Override
    public void onError(String s) {
        // Retries only a decrypting download that has overwrite set, clearing the decrypt flag on
        // the shared properties first; every other error is reported to the listener as onStart.
        if (download.isDecrypt()) {
            if (download.isOverwrite()) {
                download.setDecrypt(false);
                FileUtils.startDownload(file, download);
            } else {
                download.getListener().onStart();
            }
        } else {
            download.getListener().onStart();
        }
    }

}
