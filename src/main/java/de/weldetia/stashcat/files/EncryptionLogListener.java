/*
 * Receives encryption events and writes them to the app log: success logs both absolute paths at
 * debug level, failure logs the error message at error level, and progress updates are ignored.
 */
package de.weldetia.stashcat.files;

import de.weldetia.stashcat.callbacks.EncryptionListener;
import de.jalvirio.stashcat.stashlog.StashLogger;

final class EncryptionLogListener implements EncryptionListener {
    @Override
    public void onEncrypted(java.io.File source, java.io.File file) {
        StashLogger.debug(FileUtils.TAG, "local encrypted copy has been created for file: %s\npath to local encrypted file: %s",source.getAbsolutePath(), file.getAbsolutePath());
    }

    @Override
    public void onProgress(int i) {

    }

    @Override
    public void onFailed(String s) {
        StashLogger.error(FileUtils.TAG, "Encryption failed!: %s", s);
    }
};
