package de.weldetia.stashcat.globals;

import android.os.Environment;

import java.io.File;
import java.util.Date;

public abstract class AppDirs {

    public static final File downloadsDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS);
    /**
     * Public downloads folder, used for exports.
     */
    public static final File exportsDir = new File(downloadsDir, "edyou_exports");

    /**
     * Application error log directory.
     */
    private static String errorDirName = "error";
    /**
     * Evaluated at class load and reads App's context, so AppDirs must not be touched before
     * App.onCreate has set it.
     */
    public static final File errorDir = new File(App.getAppContext().getFilesDir(), errorDirName);

    /**
     * The Application internal storage path directory
     */
    public static final File filesDir = App.getAppContext().getFilesDir();

    /**
     * Directory for temporary files.
     */
    public static final File tmpDir = new File(filesDir, "tmp");
    /**
     * Temporary directory for uploads.
     */
    private static final File uploadTempDir = new File(filesDir, "upload_temp");

    private static final File mapboxStylesDir = new File(tmpDir, "mapbox_styles");

    /**
     * Internal directory for downloaded files.
     */
    private static final File internalDownloadsDir = new File(filesDir, "downloads");

    /**
     * Internal directory for encrypted downloaded files.
     */
    private static final File encryptedDownloadsDir = new File(filesDir, "downloads_encrypted");

    /**
     * Creates a log file in the error dir.
     *
     * @return The created error log file
     */
    public static final File createErrorLogFile() {
        // Date.toString contains spaces and colons; the colons are replaced, so file names look
        // like "Error_Mon Jan 01 12-00-00 UTC 2024.txt".
        return new File(getErrorDir(), "Error_" + new Date(System.currentTimeMillis()).toString().replace(':', '-') + ".txt");
    }

    public static File getErrorDir() {
        // Uses mkdir, not mkdirs, which works only because filesDir already exists; the result is
        // ignored.
        if (!errorDir.exists()) {
            errorDir.mkdir();
        }
        return errorDir;
    }


    public static File getTmpDir() {
        // Created on demand; a failed mkdirs is not reported, so callers may get a missing
        // directory.
        if(!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        return tmpDir;
    }

    public static File getUploadTempDir() {
        if(!uploadTempDir.exists()) {
            uploadTempDir.mkdirs();
        }
        return uploadTempDir;
    }

    public static File getInternalDownloadsDir() {
        if(!internalDownloadsDir.exists()) {
            internalDownloadsDir.mkdirs();
        }
        return internalDownloadsDir;
    }

    public static File getEncryptedDownloadsDir() {
        if (!encryptedDownloadsDir.exists()) {
            encryptedDownloadsDir.mkdirs();
        }
        return encryptedDownloadsDir;
    }

}
