package de.weldetia.stashcat.share;

import android.app.AlertDialog;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.tasks.DownloadTask;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.FileCrypto;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.other.NetworkUtils;
import de.weldetia.stashcat_api.model.cloud.File;
import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * A controller class for downloading files and notifying {@link FileDownloadAndSendActionListener}
 */
public class FileDownloadController {

    /**
     * The tag for logging
     */
    private final String tag = getClass().getSimpleName();

    /**
     * The activity needed for using dialogs and loading files
     */
    FragmentActivity activity;

    /**
     * A listener for notifying when a file is fully downloaded
     */
    private FileDownloadAndSendActionListener listener;

    /**
     * Create a {@link FileDownloadController} with an activity and listener
     *
     * @param activity the activity needed for using dialogs and downloads
     * @param listener a listener for notifying when a file is fully downloaded
     */
    public FileDownloadController(FragmentActivity activity, FileDownloadAndSendActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Loads a {@link File}, asking for confirmation first if {@link ComponentUtils#isWifiConnected} fails
     *
     * @param id       the id of the request
     * @param file     the {@link File} to download
     * @param openAfterSave true if file should be opened after finishing download
     * @param preview_allowed if the file should be downloaded in preview mode, if it can be previewed
     */
    public void startDownload(int id, File file, boolean openAfterSave, boolean preview_allowed) {
        // Listeners are told the download started only once the load actually begins.
        FileUtils.GetFileListener listener = new GetFileCallback(this, openAfterSave, id, file);
        // Without wifi the load waits for the user to confirm; the "no" button just closes the
        // dialog.
        if (!ComponentUtils.isWifiConnected(activity)) {
            // Both branches log general connectivity, which can be true even when wifi is off.
            StashLogger.debug(tag, "is connected to internet: %b", NetworkUtils.isConnected(activity));
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getText(R.string.title_download))
                    .setMessage(activity.getText(R.string.intro_download))
                    .setPositiveButton(activity.getString(R.string.yes),
                            (d1, w1) -> {
                                notifyStarted(id);
                                FileUtils.loadFile(activity, file, listener, preview_allowed);
                            })
                    .setNegativeButton(activity.getString(R.string.no), null)
                    .create().show();
        } else {
            notifyStarted(id);
            FileUtils.loadFile(activity, file, listener, preview_allowed);
            StashLogger.debug(tag, "is connected to internet: %b", NetworkUtils.isConnected(activity));
        }
    }

    /**
     * If the {@link File} exists locally: opens it.
     * If an encrypted copy exists: decrypts it and tries again.
     * Otherwise downloads it, asking for confirmation first if needed
     *
     * @param id       the id of the request
     * @param file     the {@link File} to open or download
     * @param open     if true, the download task gets a name built from the file id
     */
    public void openOrDownload(int id, File file, boolean open) {
        final java.io.File offlineFile = FileUtils.getLocalFile(file);
        // The plain local file wins over an encrypted copy; decrypting only happens when no plain
        // file exists.
        if (offlineFile.exists()) {
            StashLogger.info(tag, "getLocalFile exists");
            ComponentUtils.openFileExternal(activity, offlineFile);
        } else if (FileCrypto.hasEncryptedCopy(offlineFile)) {
            StashLogger.info(tag, "cryptoFile exists -> decrypt");
            // After a successful decryption the method calls itself again and should then find the
            // plain file and open it; a failed decryption ends silently without notifying the
            // listener.
            decryptFile(offlineFile, file, decrypted -> {
                if (decrypted) {
                    openOrDownload(id, file, open);
                }
            });
        } else {
            StashLogger.info(tag, "Files not exists -> download");
            // The download itself also asks for confirmation when not on wifi, with a message
            // about downloading in order to send.
            if (!ComponentUtils.isWifiConnected(activity)) {
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getText(R.string.title_download))
                        .setMessage(activity.getText(R.string.intro_download_to_send))
                        .setPositiveButton(activity.getString(R.string.yes),
                                (d2, w2) -> downloadFile(id, file, open))
                        .setNegativeButton(activity.getString(R.string.no), null)
                        .create().show();
            } else {
                downloadFile(id, file, open);
            }
        }
    }

    /**
     * Downloads the {@link File} to its local path
     *
     * @param id   the id of the request
     * @param file the {@link File} to download
     * @param open if true, the download task gets a name built from the file id
     */
    private void downloadFile(int id, File file, boolean open) {
        StashLogger.debug(tag, "TO DOWNLOAD ID ------------- %d", file.getId());
        // The task writes to the same local path that openOrDownload checks, so the recursive open
        // in FileDownloadCallback finds it. The name "file" plus the id is only set when open is
        // true.
        DownloadTask dlTask = new DownloadTask(FileUtils.getLocalFile(file), file,
                App.getSettings(), open ? "file" + file.getId() : null);
        dlTask.addListener(new FileDownloadCallback(this, id, file, open));
        // THREAD_POOL_EXECUTOR lets this download run in parallel with other AsyncTasks instead of
        // waiting in the default serial queue.
        dlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file.getDownloadURL());
    }

    /**
     * Decrypts the encrypted local copy of a {@link File}
     *
     * @param offlineFile the local {@link java.io.File} of the {@link File}
     * @param file        the {@link File} to decrypt
     * @param callback    a {@link FileCrypto.CryptCallback} notified with the result of the decryption
     */
    private void decryptFile(java.io.File offlineFile, File file, FileCrypto.CryptCallback callback) {
        App.getDecryptionManager().decrypt(activity, offlineFile, file, true, false,
                callback, null);
    }

    /**
     * Notifies {@link #listener} when the file download has started
     *
     * @param id the id of the request
     */
    private void notifyStarted(int id) {
        if (listener != null) {
            // Every listener call is posted to the UI thread, because callers such as the download
            // callbacks may run on worker threads.
            ViewUtils.runOnUiThreadSafely(activity, () -> listener.onDownloadStarted(id));
        }
    }

    /**
     * Notifies {@link #listener} when the {@link File} is ready
     *
     * @param id   the id of the request
     * @param file the {@link File} to handle
     */
    void notifyFileReady(int id, File file) {
        if (listener != null) {
            ViewUtils.runOnUiThreadSafely(activity, () -> listener.onFileReady(id, file));
        }
    }

    /**
     * Notifies {@link #listener} when an error occurred while downloading a {@link File}
     *
     * @param id       the id of the request
     * @param errorMsg the error message to display
     */
    void notifyError(int id, String errorMsg) {
        if (listener != null) {
            ViewUtils.runOnUiThreadSafely(activity, () -> listener.onDownloadError(id, errorMsg));
        }
    }

    /**
     * A listener for notifying when the file download has started or is ready
     */
    public interface FileDownloadAndSendActionListener {
        /**
         * Called when the file download has started
         *
         * @param id the id of the request
         */
        void onDownloadStarted(int id);

        /**
         * Called when the file is ready to handle
         *
         * @param id   the id of the request
         * @param file the {@link File} to handle
         */
        void onFileReady(int id, File file);

        /**
         * Called when an error occurred while downloading a {@link File}
         *
         * @param id    the id of the request
         * @param error the error message as {@link String}
         */
        void onDownloadError(int id, String error);
    }
}
