/*
 * Receives progress values, the temp and result files, or a failure message.
 */
package de.weldetia.stashcat.callbacks;

import java.io.File;

public interface EncryptionListener {
    void onProgress(int value);

    void onEncrypted(File tempFile, File resultFile);

    void onFailed(String message);
}
