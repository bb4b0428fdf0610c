package de.weldetia.stashcat.files;

import android.content.Context;

import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.globals.AppDirs;
import de.weldetia.stashcat.model.settings.TempFileType;
import de.weldetia.stashcat.settings2.UserInformation;
import de.weldetia.stashcat.tasks.DecryptTask;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import de.jalvirio.stashcat.stashlog.StashLogger;

import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps downloaded files encrypted at rest. Every plain file of the downloads dir has its
 * encrypted copy, under the same name, in the encrypted downloads dir (the cache file). The plain
 * files are deleted when the app goes to the background; the encrypted copies stay and are
 * decrypted back to the plain path when the file is needed again.
 * <p>
 * An encrypted copy is a random 16 byte IV followed by the AES-256-CBC (PKCS7 padding) cipher text
 * of the file. The key is the SHA-256 of the entity id of the signed-in user (see
 * {@link #buildEntityId(String, String, long)}), so the copies of another user cannot be read and
 * a failed decryption makes the callers fetch the file again.
 */
public abstract class FileCrypto {
    private static final String TAG = "FileCrypto";
    /**
     * PKCS7Padding comes from the spongycastle provider added in the static block below.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";
    /**
     * 16 bytes is one AES block.
     */
    private static final int IV_LENGTH = 16;
    /**
     * 8192 bytes, a multiple of the AES block size.
     */
    private static final int BUFFER_SIZE = 16 * 512;

    /**
     * The entity id built last, see {@link #getLastEntityId()}.
     */
    private static volatile String lastEntityId;

    /**
     * Ids of the cloud files whose plain copy is being written from the cache right now.
     */
    private static final Set<Long> cachedFiles = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

    static {
        // PKCS7Padding is served by spongycastle, as in CryptoUtils.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Tells whether a decryption succeeded.
     */
    public interface CryptCallback {
        void onFinished(boolean success);
    }

    /**
     * Receives the decrypted file, or a failure.
     */
    public interface BitmapCallback {
        void onSuccess(File decrypted);

        void onFailure();
    }

    /**
     * Builds the id of a user entity from its name and id; it is the key material of the files at
     * rest and the passphrase of the stored private key. The result is remembered as the last
     * entity id.
     */
    public static String buildEntityId(String firstName, String lastName, long userId) {
        // The order "userId:firstName:lastName" is part of the key. For user 42, Ann Lee it hashes
        // "42:Ann:Lee". Changing the format or a name makes every encrypted copy and the stored
        // private key unreadable.
        String entityId = CryptoUtils.sha512Hex(userId + ":" + firstName + ":" + lastName);
        lastEntityId = entityId;
        return entityId;
    }

    /**
     * @return the entity id built last, or null if none was built since the app started
     */
    public static String getLastEntityId() {
        return lastEntityId;
    }

    /**
     * @param file a plain file
     * @return the encrypted copy of the given file (it may not exist)
     */
    public static File getCacheFile(File file) {
        // Only the name is used. Plain files with the same name in different dirs share one cache
        // file.
        return new File(AppDirs.getEncryptedDownloadsDir(), file.getName());
    }

    /**
     * @param file a plain file
     * @return true if an encrypted copy of the given file exists
     */
    public static boolean hasEncryptedCopy(File file) {
        return getCacheFile(file).exists();
    }

    /**
     * @param file the cloud file
     * @return true while the plain copy of the file is being written from its encrypted copy, i.e.
     * the local file is not complete yet
     */
    public static boolean isCached(de.weldetia.stashcat_api.model.cloud.File file) {
        return file != null && cachedFiles.contains(file.getId());
    }

    /**
     * Opens a stream that writes the encrypted copy of the given plain file. The copy is written
     * to a temp file and only replaces the cache file in
     * {@link #finalizeEncryption(OutputStream, File, boolean)}.
     *
     * @param context   the context
     * @param file      the plain file the copy belongs to
     * @param cloudFile the cloud file of the plain file
     */
    public static OutputStream openEncryptionStream(Context context, File file, de.weldetia.stashcat_api.model.cloud.File cloudFile) throws IOException {
        // The copy goes to a temp file first, so a half-written copy never replaces a complete
        // cache file.
        File tempFile = getTempFile(file);
        FileUtils.createFile(tempFile);
        FileOutputStream outputStream = new FileOutputStream(tempFile);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is given, so the cipher makes a random one. It is written in plain ahead of
            // the cipher text so decryptFile can read it back.
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            outputStream.write(cipher.getIV());
            StashLogger.debug(TAG, "encrypting file id %d to %s", cloudFile != null ? cloudFile.getId() : -1, tempFile.getAbsolutePath());
            // The caller owns the stream from here and must end it with finalizeEncryption, or the
            // temp file stays behind.
            return new CipherOutputStream(outputStream, cipher);
        } catch (GeneralSecurityException e) {
            // If the cipher cannot be set up, no temp file is left.
            outputStream.close();
            tempFile.delete();
            throw new IOException("Encryption not available", e);
        }
    }

    /**
     * Writes the given bytes to a stream of {@link #openEncryptionStream(Context, File, de.weldetia.stashcat_api.model.cloud.File)}.
     */
    public static void writeBytes(OutputStream stream, byte[] bytes, int offset, int length) throws IOException {
        stream.write(bytes, offset, length);
    }

    /**
     * Ends an encryption of the given plain file: closes the stream (if any) and, if keep is set,
     * puts the written copy in place of the cache file. Without keep the written copy and the
     * cache file of the plain file are deleted.
     *
     * @return true if the encrypted copy was kept
     */
    public static boolean finalizeEncryption(OutputStream stream, File file, boolean keep) {
        File tempFile = getTempFile(file);
        File cacheFile = getCacheFile(file);
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                StashLogger.error(TAG, "closing the encryption stream failed", e);
                // Closing writes the last padded block, so a failed close leaves the copy
                // incomplete and it is discarded.
                keep = false;
            }
        }
        if (keep) {
            // The temp file sits in the same dir, so the rename replaces the cache file in one
            // step.
            if (tempFile.renameTo(cacheFile)) {
                return true;
            }
            StashLogger.warn(TAG, "Failed to move encrypted file %s", tempFile.getName());
        }
        // The deletes run as log arguments and so always run. Moving them behind a log-level check
        // would leave stale files. Removing the cache file as well means a discarded write leaves
        // no older copy.
        StashLogger.debug(TAG, "encrypted copy discarded: %b / %b", tempFile.delete(), cacheFile.delete());
        return false;
    }

    /**
     * Encrypts the given plain file into its cache file. The plain file stays.
     *
     * @return the encrypted copy
     */
    public static File encryptFile(Context context, File file, de.weldetia.stashcat_api.model.cloud.File cloudFile) throws IOException {
        OutputStream stream = openEncryptionStream(context, file, cloudFile);
        try (InputStream inputStream = new FileInputStream(file)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                writeBytes(stream, buffer, 0, read);
            }
        } catch (IOException e) {
            // On a read failure, the temp copy and the cache file are both removed before the
            // error is passed on.
            finalizeEncryption(stream, file, false);
            throw e;
        }
        // A copy that could not be moved into place is reported as an error, not as a result.
        if (!finalizeEncryption(stream, file, true)) {
            throw new IOException("Encrypted copy of " + file.getName() + " not written");
        }
        return getCacheFile(file);
    }

    /**
     * Decrypts the encrypted copy of the given plain file back to the plain file. While it runs,
     * the cloud file counts as cached ({@link #isCached(de.weldetia.stashcat_api.model.cloud.File)}).
     * A failed decryption leaves no plain file.
     *
     * @param file             the plain file to restore
     * @param callback         told the result, on the decrypting thread
     * @param progressListener told the progress in percent, may be null
     */
    public static void decryptFile(Context context, File file, de.weldetia.stashcat_api.model.cloud.File cloudFile,
                                   CryptCallback callback, DecryptTask.DecryptTaskProgressListener progressListener) {
        File cacheFile = getCacheFile(file);
        Long id = cloudFile != null ? cloudFile.getId() : null;
        if (id != null) {
            // The id is marked before the plain file is written, so others see the local file as
            // incomplete until the finally block.
            cachedFiles.add(id);
        }
        boolean success = false;
        try (InputStream inputStream = new FileInputStream(cacheFile)) {
            byte[] iv = new byte[IV_LENGTH];
            int ivRead = 0;
            // read may return fewer bytes than asked for, so the loop runs until all 16 IV bytes
            // are in. A shorter file is an error.
            while (ivRead < IV_LENGTH) {
                int read = inputStream.read(iv, ivRead, IV_LENGTH - ivRead);
                if (read == -1) {
                    throw new IOException("Encrypted file too short: " + cacheFile.getName());
                }
                ivRead += read;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(iv));

            // The plain file's dir may no longer exist, for example after the downloads dir was
            // cleared.
            file.getParentFile().mkdirs();
            long total = cacheFile.length();
            // The total counts the IV too, so progress starts at the IV length and reaches 100 at
            // the end of the file. With a 1016 byte cache file, reading 1000 bytes gives 100.
            long done = IV_LENGTH;
            int lastPercent = -1;
            try (OutputStream outputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    // update returns null while it is still holding back a partial block.
                    byte[] plain = cipher.update(buffer, 0, read);
                    if (plain != null) {
                        outputStream.write(plain);
                    }
                    done += read;
                    // An empty cache file counts as done. The listener is told only when the
                    // percent changes.
                    int percent = total > 0 ? (int) (done * 100 / total) : 100;
                    if (progressListener != null && percent != lastPercent) {
                        lastPercent = percent;
                        progressListener.onProgress(percent);
                    }
                }
                // doFinal checks the padding. A copy made with another user's key usually fails
                // here and is handled by the catch.
                outputStream.write(cipher.doFinal());
            }
            success = true;
        } catch (IOException | GeneralSecurityException e) {
            StashLogger.error(TAG, "Decryption of %s failed", e, cacheFile.getName());
            // A failed decryption never leaves a partial plain file.
            file.delete();
        } finally {
            if (id != null) {
                // The mark is cleared whatever the outcome, before the callback is told.
                cachedFiles.remove(id);
            }
        }
        if (callback != null) {
            callback.onFinished(success);
        }
    }

    /**
     * The key of the files at rest: the SHA-256 of the signed-in user's entity id.
     */
    private static SecretKeySpec getKey() throws GeneralSecurityException {
        UserInformation user = App.getAppComponent().getUserInformation();
        // This also updates lastEntityId.
        String entityId = buildEntityId(user.getFirstName(), user.getLastName(), user.getUserId());
        // SHA-256 gives 32 bytes, which makes an AES-256 key.
        byte[] rawKey = MessageDigest.getInstance("SHA-256").digest(entityId.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(rawKey, "AES");
    }

    /**
     * The file an encrypted copy is written to before it replaces the cache file.
     */
    private static File getTempFile(File file) {
        // The temp file is the cache name plus a suffix in the same dir.
        return new File(AppDirs.getEncryptedDownloadsDir(), file.getName() + TempFileType.TMP_ENCRYPTION.getName());
    }
}
