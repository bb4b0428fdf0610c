/*
 * Download listener for an image target: a ready file is loaded into the target and a null file is
 * ignored, while onStart deletes the encrypted file and its cache copy and reports completion as
 * unsuccessful.
 */
package de.weldetia.stashcat.files;

import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.media.TargetImageProperties;

import java.io.File;

public final class ImageDownloadCallback implements FileUtils.GetFileListener {
    final TargetImageProperties target;
    final File encryptedFile;

    public ImageDownloadCallback(TargetImageProperties target, File encryptedFile) {
        this.target = target;
        this.encryptedFile = encryptedFile;
    }

    @Override
    public void onFileReady(File file) {
        if (file != null) {
            AvatarLoader.loadFromFile(target, file);
        }
    }

    @Override
    public void onStart() {
        encryptedFile.delete();
        FileCrypto.getCacheFile(encryptedFile).delete();

        AvatarLoader.notifyCompletion(target, false);
    }
}
