/*
 * Callback for decrypting a video file for display in an image target: on success the decrypted
 * file is loaded into the target, while on failure the encrypted file and its cache copy are
 * deleted and completion is reported as unsuccessful.
 */
package de.weldetia.stashcat.files;

import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.File;

public final class DecryptVideoCallback implements FileCrypto.BitmapCallback {
    final TargetImageProperties target;
    final File encryptedFile;

    public DecryptVideoCallback(TargetImageProperties target, File encryptedFile) {
        this.target = target;
        this.encryptedFile = encryptedFile;
    }

    @Override
    public void onSuccess(File decrypted) {
        AvatarLoader.loadFromFile(target, decrypted);
    }

    @Override
    public void onFailure() {
        StashLogger.info(AvatarLoader.TAG, "Fail decrypt video");
        encryptedFile.delete();
        FileCrypto.getCacheFile(encryptedFile).delete();
        AvatarLoader.notifyCompletion(target, false);
    }
}
