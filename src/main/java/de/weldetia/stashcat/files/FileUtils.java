package de.weldetia.stashcat.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.globals.AppDirs;
import de.weldetia.stashcat.media.DownloadProperties;
import de.weldetia.stashcat.model.settings.TempFileType;
import de.weldetia.stashcat.other.NetworkUtils;
import de.weldetia.stashcat_api.model.cloud.File;
import de.jalvirio.stashcat.stashlog.StashLogger;


import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class FileUtils {
    static final String TAG                  = "FileUtils";

    /**
     * Updates the layout and the status icon of the given {@link FileListener} depending on
     * whether the given {@link File} is available locally (plain or as encrypted copy)
     */
    static void updateFileStatusViews(final Activity activity, final File file, final FileListener fileListener) {
        java.io.File localFile = getLocalFile(file);
        final LinearLayout downloadLayout = fileListener.getDownloadLayout();
        final ImageView statusIcon = fileListener.getStatusIcon();
        // A non-folder counts as present when either the plain local file or its encrypted copy
        // exists, so a file kept only encrypted still shows as done.
        if ((!file.isFolder() && FileCrypto.hasEncryptedCopy(localFile)) || localFile.exists()) {
            if (downloadLayout != null) {
                downloadLayout.setEnabled(false);
            }
            if (statusIcon != null) {
                statusIcon.setImageDrawable(
                        VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_cloud_done_white_24px, null));
                statusIcon.setColorFilter(ContextCompat.getColor(activity, R.color.state_ok));
            }
        } else {
            if (downloadLayout != null) {
                downloadLayout.setEnabled(true);
            }
            if (statusIcon != null) {
                statusIcon.setColorFilter(ContextCompat.getColor(activity, R.color.row_button));
            }
        }
    }

    public interface FileListener {
        LinearLayout getDownloadLayout();
        void setLoading(boolean loading);

        /**
         * Sets the download state of the item at the given position
         * @param downloading To set the Drawable of the correct State (Download, Upload) and Redraw the correct Progress Bar
         * @param position    The position of the Item
         */
        void setDownloadState(boolean downloading, int position);
        ImageView getStatusIcon();
    }

    /**
     * Returns the Local File of the given File as a java.io.File object
     *
     * @param file The File Model object to get the Local FIle from
     *
     * @return The Local File matching the File Model object, if the File is synced,
     * or where the File would be downloaded to, if it was synced
     */
    @NonNull
    public static java.io.File getLocalFile(@NonNull File file) {
        // Local and preview paths share this name, so both stay stable for the same model as long
        // as id, name, extension and type do not change.
        final String fileName = getLocalFileName(file);
        final java.io.File dir = AppDirs.getInternalDownloadsDir();
        return new java.io.File(dir, fileName);
    }

    /**
     * Returns the Preview File of the given File as a java.io.File object
     *
     * @param file The File Model object to get the Preview FIle from
     *
     * @return The Preview File matching the File Model object, if the File is synced,
     * or where the File would be downloaded to, if it was synced
     */
    @NonNull
    public static java.io.File getPreviewFile(@NonNull File file) {
        // The "p" prefix keeps the preview next to the full file in the downloads dir without the
        // two names clashing.
        final String fileName = "p" + getLocalFileName(file);
        final java.io.File dir = AppDirs.getInternalDownloadsDir();
        return new java.io.File(dir, fileName);
    }

    /**
     * Returns the Local File Name a given {@link File} Model object gets
     * @param file The File Model object to get the Local File Name for
     * @return The name of the Local File for the given File Model object
     */
    @NonNull
    public static String getLocalFileName(@NonNull File file) {
        // The name's own extension is stripped and the model's lower-cased extension is used, e.g.
        // id 42, name "Report.PDF", ext "PDF" gives "42_Report.pdf".
        String fileName = file.getName();
        String extension = file.getExt().toLowerCase();
        String[] splitName = fileName.split("\\.");
        // A name without a dot, or a name starting with a dot such as ".env", splits into one part
        // and is kept whole; "a.b.c" loses only ".c".
        if (splitName.length > 1) {
            String extFromName = splitName[splitName.length - 1];
            fileName = fileName.substring(0, fileName.length() - extFromName.length() - 1);
        }
        String prefix;
        // Profile and company files get a typed prefix so their ids cannot collide with ordinary
        // file ids in the same directory.
        switch (file.getType()) {

            case PROFILE:
                prefix = "profile-" + file.getId();
                break;
            case COMPANY:
                prefix = "company-" + file.getId();
                break;
            default:
                prefix = file.getId() + "";
        }

        fileName = prefix + "_" + fileName + "." + extension;

        StashLogger.debug(TAG, "getLocalFileName: %s", fileName);

        return fileName;
    }

    private static void logDecryptionFailure(boolean fileDeleted, boolean decryptedFileDeleted) {
        StashLogger.info(TAG, "Decryption failed -> file deleted: %b\n\tdecrypted-file deleted: %b",
                fileDeleted, decryptedFileDeleted);
    }

    /**
     * quickly decrypt the given {@code file} to open it or show it to the user.
     *
     * @param activity   The current activity
     * @param localFile  The encrypted local File on the device
     */
    private static void decryptFile(Activity activity, java.io.File localFile, File file, FileCrypto.CryptCallback callback) {
        // The decrypted result comes back through the callback, so callers must not read the cache
        // file before it fires.
        App.getDecryptionManager().decrypt(activity, localFile, file, true, false, callback, null);
    }

    /**
     * updates the given {@link FileListener}-Instance via {@link FileListener#setLoading(boolean)}
     * based on the boolean {@code isDownloading}
     * @param activity            The current activity
     * @param isDownloading       The value passed to the listener
     * @param listener            The listener to update
     */
    private static void setLoadingState(Activity activity, boolean isDownloading, FileListener listener) {
        // Listener calls touch views, so they are posted to the UI thread even when this is called
        // from a download or decryption callback.
        ViewUtils.runOnUiThreadSafely(activity, () -> listener.setLoading(isDownloading));
    }

    /**
     * Shows a dialog, if the device is not connected over wifi or there is not enough space
     * to download the {@code file}
     * @param activity            The current activity
     * @param file                The {@link File} to be downloaded.
     * @param listener            The listener to notify about the state
     * @param isEncrypted         If true, the downloaded file is encrypted
     */
    private static void confirmAndDownload(Activity activity, int pos, File file, boolean openAfter, FileListener listener, boolean isEncrypted) {
        if (NetworkUtils.isConnected(activity)) {
            // Downloads start without asking only on wifi with enough space; mobile data or tight
            // storage both lead to the confirmation dialog.
            if(ComponentUtils.isWifiConnected(activity) && hasEnoughSpaceFor(file)) {
                downloadFile(activity, pos, file, openAfter, listener, isEncrypted);
            }
            else {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(activity.getText(R.string.title_download))
                        .setMessage(activity.getText(R.string.intro_download))
                        .setPositiveButton(activity.getString(R.string.yes), (dialog1, which) -> downloadFile(activity, pos, file, openAfter, listener, isEncrypted))
                        .setNegativeButton(activity.getString(R.string.no), (dialogInterface, i) -> {
                            // Declining or cancelling must reset the listener, otherwise the row
                            // would stay in its downloading state.
                            if (listener != null) {
                                listener.setLoading(true);
                                listener.setDownloadState(false, pos);
                            }
                        })
                        .setOnCancelListener(dialogInterface -> {
                            if (listener != null) {
                                listener.setLoading(true);
                                listener.setDownloadState(false, pos);
                            }
                        }).create();
                dialog.show();
            }
        }
        else {
            showNoInternetDialog(activity, listener, pos);
        }
    }

    /**
     * Dialog, if device is not connected to network. Offers to open the wifi settings
     * @param activity Current activity
     * @param fileListener file listener to reset listeners
     * @param pos requested index
     */
    private static void showNoInternetDialog(Activity activity, FileListener fileListener, int pos) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.no_internet_connection_title))
                .setMessage(activity.getString(R.string.no_internet_connection_message_file_access))
                .setPositiveButton(activity.getText(R.string.settings), (dialogInterface, i) -> {
                    if (fileListener != null) {
                        fileListener.setLoading(true);
                        fileListener.setDownloadState(false, pos);
                    }
                    // The listener is reset before leaving for the settings screen, because no
                    // download is started from here.
                    activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }).setNegativeButton(activity.getString(R.string.close), (dialog1, which) -> dialog1.cancel())
                .setOnCancelListener(dialogInterface -> {
                    if (fileListener != null) {
                        fileListener.setLoading(true);
                        fileListener.setDownloadState(false, pos);
                    }
                })
                .create();
        dialog.show();
    }


    /**
     * Checks if the file is downloaded and availible, then opens it. If not the Download begins
     * If the device is not connected over wifi or there is not enough space to download the {@link File},
     * sets up a {@link AlertDialog} with buttons: "yes" download the underlying File. "no" does nothing
     * @param activity The current Activity
     * @param pos      File's position
     * @param file     The file to be opened
     * @param listener Listener to notify the FileLoadingState
     * @param isEncrypted If true, the downloaded file is encrypted
     */
    public static void openFile(Activity activity, int pos, File file, FileListener listener, boolean isEncrypted) {
        setLoadingState(activity, false, listener);

        // Extensions blocked by the export settings are refused before any local lookup,
        // decryption or download.
        if (!FileTypeUtils.isDisplayable(file.getExt(), App.getAppComponent().getExportSettings())) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(R.string.title_not_allowed_fileexport)
                    .setMessage(R.string.notallowed_fileexport)
                    .setNeutralButton(R.string.ok, (dialogInterface, i) -> listener.setDownloadState(false, pos))
                    .setOnCancelListener(
                            dialogInterface -> listener.setDownloadState(false, pos))
                    .create();
            alertDialog.show();
            return;
        }
        StashLogger.debug(TAG, "doOpenFileAfterCheckDownload called for file %s", file.getName());

        java.io.File localFile = getLocalFile(file);
        // A plain copy takes priority over an encrypted one and is opened directly.
        if (localFile.exists()) {
            // Check if localfile exist and can be opened.
            ComponentUtils.openFileByType(activity, file, localFile);
            ViewUtils.runOnUiThreadSafely(activity, () -> listener.setDownloadState(false, pos));
            setLoadingState(activity, true, listener);
        } else if (FileCrypto.hasEncryptedCopy(localFile)) {
            //Is encrypted and not saved decrypted, thus need to decrypt
            ViewUtils.runOnUiThreadSafely(activity, () -> listener.setDownloadState(true, pos));
            long start = System.currentTimeMillis();
            // Loading is set back to false because the decryption callback will call openFile
            // again.
            setLoadingState(activity, false, listener);

            // After decryption, openFile runs again so the plain file is found and opened. On
            // failure both files are deleted first, so the next pass starts a fresh download
            // instead of looping on decryption.
            decryptFile(activity, localFile, file, success -> {
                if (!success) {
                    logDecryptionFailure(localFile.delete(), FileCrypto.getCacheFile(localFile).delete());
                }
                long end = System.currentTimeMillis();
                StashLogger.info(TAG, "Decryption for file %s\n" + "Decrypted file is %s\n" +
                                "Decryption time = %s", localFile.getAbsolutePath(),
                        FileCrypto.getCacheFile(localFile).getAbsolutePath(),
                        DateUtils.formatDuration(start, end));

                openFile(activity, pos, file, listener, isEncrypted);
            });
        } else {
            //File does not exist, must be downloaded
            confirmAndDownload(activity, pos, file, true, listener, isEncrypted);
        }
    }

    private static void downloadFile(final Activity activity, final int pos, final File file, final boolean openAfter, final FileListener listener, final boolean isEncrypted) {
        ImageView statusIcon = listener.getStatusIcon();
        java.io.File localFile = getLocalFile(file);
        // A file that already exists is not downloaded again; only the UI is reset.
        if (!localFile.exists()) {
            setLoadingState(activity, false, listener);
            if (statusIcon != null) {
                ViewUtils.runOnUiThreadSafely(activity, () -> statusIcon.setEnabled(false));
            }
            StashLogger.info(TAG, "download startet");
            ViewUtils.runOnUiThreadSafely(activity, () -> listener.setDownloadState(true, pos));
            StashLogger.debug(TAG, "TO DOWNLOAD ID ------------- %d", file.getId());
            // FileOpenCallback receives openAfter and the rest of the state so the file can be
            // opened once the download has finished.
            App.getSettings().downloadFile(file.getDownloadURL(), localFile, file,
                    new FileOpenCallback(openAfter, activity, pos, file, listener, isEncrypted),
                    isEncrypted);
        } else {
            setLoadingState(activity, true, listener);
            if (statusIcon != null) {
                statusIcon.setEnabled(true);
            }
            if (listener.getDownloadLayout() != null) {
                listener.getDownloadLayout().setSelected(false);
            }
        }
    }

    //------------------------------------------------------------------------------------------------
    static void startDownload(final File file, final DownloadProperties downloadProperties) {
        StashLogger.info(TAG, "download started for file id %d", file.getId());
        String url = "";
        java.io.File targetFile = getLocalFile(file);


        // With decrypt set, the preview URL is tried first. If there is no preview, the code falls
        // back to the full download and the local path below.
        if (downloadProperties.isDecrypt()) {
            url = file.getPreviewUrl();
            targetFile = getPreviewFile(file);
        }

        if (url.isEmpty()) {
            url = file.getDownloadURL();
            targetFile = getLocalFile(file);
        }

        StashLogger.info(TAG, "download filename: %s\n" + " targetfile path: %s", file.getName(), targetFile.getAbsolutePath());
        // The last argument here is isOpenAfter, while downloadFile passes isEncrypted in the same
        // place.
        App.getSettings().downloadFile(url, targetFile, file, new FileDownloadCallback(downloadProperties, file), downloadProperties.isOpenAfter());
    }

    public static boolean isReadyToUse(@NonNull final java.io.File targetFile, final File file) {
        // A file counts as ready only if it exists, is not marked as cached by FileCrypto, and is
        // not still being written by an active download to that path.
        return targetFile.exists() && !FileCrypto.isCached(file) && App.getSettings().findDownloadTask(targetFile.getPath()) == null;
    }

    public static boolean canDecrypt(final java.io.File targetFile) {
        // Decryption is attempted only when an encrypted copy exists and no download is writing to
        // that path.
        return (FileCrypto.hasEncryptedCopy(targetFile) && App.getSettings().findDownloadTask(targetFile.getPath()) == null);
    }

    public static void loadFile(final Context context, @NonNull final File file, GetFileListener listener, boolean openAfter) {
        DownloadProperties.DownloadPropertiesBuilder builder = new DownloadProperties.DownloadPropertiesBuilder();
        builder.listener(listener);
        // Overwrite is always on and decrypt always off, so this path never uses previews.
        builder.overwrite(true);
        builder.decrypt(false);
        builder.openAfter(openAfter);
        loadFileWithProperties(context, file, builder.build());
    }


    /**
     * downloads a file if necessary and passes it to the listener of the given {@code downloadProperties}
     */
    public static void loadFileWithProperties(final Context context, @NonNull final File file, DownloadProperties downloadProperties) {
        final java.io.File targetFile = getLocalFile(file);

        // The order is plain file, then decryption of the full file, then the preview variants,
        // and only then a download.
        if (isReadyToUse(targetFile, file)) {
            downloadProperties.getListener().onFileReady(targetFile);
        } else if (canDecrypt(targetFile)) {

            final long start = System.currentTimeMillis();
            App.getDecryptionManager().decrypt(context, targetFile, file, false, false, success -> {
                if (!success) {
                    logDecryptionFailure(targetFile.delete(), FileCrypto.getCacheFile(targetFile).delete());
                    // onStart is reported after a failed decryption, once both files have been
                    // deleted; no download is started here.
                    downloadProperties.getListener().onStart();
                } else {
                    long end = System.currentTimeMillis();
                    StashLogger.info(TAG, "Decryption time = %s", DateUtils.formatDuration(start, end));
                    downloadProperties.getListener().onFileReady(targetFile);
                }
            }, null);

        } else {
            if (downloadProperties.isDecrypt()) {
                final java.io.File previewFile = getPreviewFile(file);

                if (isReadyToUse(previewFile, file)) {
                    downloadProperties.getListener().onFileReady(previewFile);
                    return;
                } else if (canDecrypt(previewFile)) {
                    final long start = System.currentTimeMillis();
                    App.getDecryptionManager().decrypt(context, previewFile, file, false, false, success -> {
                        if (!success) {
                            logDecryptionFailure(previewFile.delete(), FileCrypto.getCacheFile(previewFile).delete());
                            downloadProperties.getListener().onStart();
                        } else {
                            long end = System.currentTimeMillis();
                            StashLogger.info(TAG, "Decryption time = %s", DateUtils.formatDuration(start, end));
                            downloadProperties.getListener().onFileReady(previewFile);
                        }
                    }, null);
                    return;
                }


                String preview = file.getPreview();

                if (preview != null && !preview.isEmpty()) {
                    // A null file means only a preview string exists and no local file is
                    // available; the GetFileListener contract documents this.
                    downloadProperties.getListener().onFileReady(null);
                    return;
                }
            }
            StashLogger.debug(TAG, "file does not exist, must be downloaded - id %d", file.getId());
            startDownload(file, downloadProperties);
        }
    }
    //------------------------------------------------------------------------------------------------


    public static void saveTextFile(@NonNull java.io.File file, @NonNull String content) throws IOException {
        createParentDirs(file);
        // Parent dirs are created first, so a new directory also gets a .nomedia file.
        org.apache.commons.io.FileUtils.writeStringToFile(file, content);
    }

    public static void writeTextFile(@NonNull java.io.File file, @NonNull String content) throws IOException {
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(file));
            out.write(content);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public static void deleteFile(java.io.File file) {
        deleteWithDecrypted(file, true);
    }

    public static void deleteWithDecrypted(java.io.File file, boolean isMainThread) {
        if (file.isDirectory()) {
            // listFiles returns null when a directory cannot be read, and this loop would then
            // throw.
            for (java.io.File tmpFile : file.listFiles()) {
                deleteWithDecrypted(tmpFile, isMainThread);
            }
        }
        // The length is read before the delete; after the delete it would be 0.
        StashLogger.debug(TAG, "File size: %d", (file.length() / 1024));
        StashLogger.info(TAG, "File %s deleted: %s", (file.delete() ? "" : "not"), file.getAbsolutePath());

        // The decrypted cache copy is removed only when isMainThread is set.
        if (isMainThread && FileCrypto.hasEncryptedCopy(file)) {
            java.io.File decryptedFile = FileCrypto.getCacheFile(file);
            StashLogger.info(TAG, "File %s deleted: %s", (decryptedFile.delete() ? "" : "not"), decryptedFile.getAbsolutePath());
        }
    }


    public static void deleteDownloadedFiles(ArrayList<File> files) {
        if (files != null) {
            for (File file : files) {
                if (!file.isFolder()) {
                    deleteFile(getLocalFile(file));
                }
            }
        }
    }

    public static boolean deleteRecursively(java.io.File dir) {
        boolean didDelete = false;
        try {
            if (dir.exists() && dir.isDirectory()) {
                // listFiles may return null. The catch below handles that by logging it, and
                // didDelete stays false.
                for (java.io.File d : dir.listFiles()) {
                    deleteRecursively(d);
                }
            }
            didDelete = dir.delete();
            StashLogger.debug(TAG, "Delete [ %b ] for %s", didDelete, dir.getAbsolutePath());
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        }
        return didDelete;
    }

    public static void moveFileToStorage(Context context, java.io.File file, File model) {
        StashLogger.debug(TAG, "model file:    %s", getLocalFile(model).getAbsolutePath());

        java.io.File localFile = getLocalFile(model);
        localFile.getParentFile().mkdirs();
        // renameTo fails across filesystems. On failure the source is deleted, so the data is lost
        // instead of left behind.
        boolean success = file.renameTo(localFile);
        if (success) {

            // The moved file is encrypted in place in storage after the rename.
            App.getEncryptionManager().encrypt(context, localFile, model, new EncryptionLogListener());
        } else {
            StashLogger.warn(TAG, "Failed to rename file: %s", file.getName());
            file.delete();
        }
    }


    public static byte[] readBytes(java.io.File file) throws IOException {
        if (file.exists()) {
            return org.apache.commons.io.FileUtils.readFileToByteArray(file);
        } else {
            StashLogger.warn(TAG, "File not exist: %s", file.getAbsolutePath());
            // A missing file gives null rather than an exception, so callers must check for null.
            return null;
        }
    }

    /**
     * Creates file with all the parent-dirs. Logs whether the file was created
     *
     * @param file the file to create
     * @throws IOException if the file cannot be created
     */
    public static void createFile(java.io.File file) throws IOException {
        createParentDirs(file);
        // createNewFile returns false if the file already exists; this is only logged, not thrown.
        StashLogger.info(TAG, "File %s created: %s", (file.createNewFile() ? "" : "not"), file.getAbsolutePath());
    }

    private static void createParentDirs(java.io.File file) {
        java.io.File parentDir = file.getParentFile();

        // The .nomedia marker is written only when the directory is newly created, so existing
        // dirs never get one.
        if (!parentDir.exists()) {
            if (!parentDir.mkdirs()) {
                StashLogger.warn(TAG, "Error to make Dirs.");
                return;
            } else {
                java.io.File mediaFile = new java.io.File(parentDir, ".nomedia");

                try {
                    if (!mediaFile.createNewFile()) {
                        StashLogger.warn(TAG, "NoMedia File not created");
                    }
                } catch (IOException ex) {
                    StashLogger.error(TAG + " - createDirsIfNeed", Log.getStackTraceString(ex));
                }
            }
        }
    }

    public static InputStream openInputStream(java.io.File file) {
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException fnfe) {
            StashLogger.error(TAG, "getInputStreamForFile", fnfe);
        }
        // Returns null when the file is missing; the caller owns closing the returned stream.
        return inputStream;
    }

    public static boolean deleteTree(java.io.File path, boolean force) {
        if (path == null) {
            return false;
        }

        boolean success;
        if (path.isDirectory()) {
            // path.list may return null if the directory is unreadable.
            for (String child : path.list()) {
                success = deleteTree(new java.io.File(path, child), force);
                if (!success) {
                    // The walk stops at the first child that fails, so the rest of the tree stays
                    // and false is returned.
                    return false;
                }
            }
        } else {
            // Without force, this settings file is kept and reported as deleted, so its parent's
            // delete then fails because it is not empty.
            if (!force && path.getName().equalsIgnoreCase("SettingsDoNotDisturb.json")) {
                return true;
            }
        }
        return path.delete();
    }

    public static void clearTempFolders() {
        deleteFilesWithSuffixes(AppDirs.getInternalDownloadsDir(), new String[]{TempFileType.TMP_DOWNLOAD.getName()});
        deleteFilesWithSuffixes(AppDirs.getEncryptedDownloadsDir(), new String[]{TempFileType.TMP_ENCRYPTION.getName()});
        // The empty suffix matches every name, so the whole upload temp dir is emptied.
        deleteFilesWithSuffixes(AppDirs.getUploadTempDir(), new String[]{""});
    }

    private static void deleteFilesWithSuffixes(final java.io.File folder, final String[] suffixes) {
        FilenameFilter filter = (dir, name) -> {
            for (String suffix : suffixes) {
                StashLogger.debug(TAG, "checking file %s in folder %s", name, folder.getName());
                if (name.endsWith(suffix)) {
                    return true;
                }
            }
            return false;
        };
        String[] filesWithSuffixes = folder.list(filter);
        // list returns null when the folder is missing, and nothing is deleted then.
        if (filesWithSuffixes != null) {
            for (String file : filesWithSuffixes) {
                String link = folder.getAbsolutePath() + "/" + file;
                boolean didDelete = new java.io.File(link).delete();
                StashLogger.info(TAG, "Deleted file %s ? %b", link, didDelete);
            }
        }
    }

    public static long getFreeSpace() {
        Context context = App.getAppContext();
        // This measures usable space on the internal files partition, the same partition that
        // holds the downloads dir.
        java.io.File path = new java.io.File(context.getFilesDir().getAbsoluteFile().toString());
        return path.getUsableSpace();
    }

    public static boolean hasEnoughSpaceFor(File file) {
        // getSize is scaled by 1024, so it is treated as KiB. Example: 10240 gives 10 MiB, needing
        // 25 MiB plus 25 MiB spare, so about 50 MiB free.
        double fileSize = file.getSize() * 1024;
        double requiredSize = fileSize * 2.5;
        StashLogger.debug(TAG, String.format("File size: %s, Available space: %s", ChatTextUtils.formatFileSize((long) requiredSize), ChatTextUtils.formatFileSize(getFreeSpace())));

        // at least 25 MB have to remain free after the download
        return requiredSize < getFreeSpace() && ((double) getFreeSpace() - requiredSize) >= 26214400.0;
    }

    public static boolean isLowStorage() {
        // 209715200 bytes is 200 MiB.
        return getFreeSpace() < 209715200L;
    }

    public static boolean isVeryLowStorage() {
        // 25 MiB, the same margin hasEnoughSpaceFor keeps after a download.
        return getFreeSpace() < 26214400L;
    }

    /**
     * Interface for passing a ready local File to the given listener.
     * If the file is not available locally, it is downloaded first.
     */
    public interface GetFileListener {

        /**
         * Called when decrypting the local file failed
         */
        void onStart();

        /**
         * A file is ready and can be handled
         * @param file the local or decrypted file, or {@code null} if only a preview of the file exists
         */
        void onFileReady(java.io.File file);

    }
}
