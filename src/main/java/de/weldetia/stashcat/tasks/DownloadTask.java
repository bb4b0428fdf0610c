/*
 * Downloads a URL with the push HTTP client on a background thread. Each chunk is written both to
 * a temporary file beside the target and to an encryption stream for the target, and the temporary
 * file is then renamed onto the target path. When the task ends or is cancelled, the owning
 * FileTransferManager removes it by its tag. Every listener added through addListener then
 * receives the file, an error message, or null on cancellation.
 */
package de.weldetia.stashcat.tasks;

import android.os.AsyncTask;
import android.util.Log;

import de.weldetia.stashcat.actions.FileTransferManager;
import de.weldetia.stashcat.files.FileCrypto;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.settings.TempFileType;
import de.weldetia.stashcat.callbacks.FileCallbacks;
import de.weldetia.stashcat_api.ApiConfig;
import de.jalvirio.stashcat.stashlog.StashLogger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DownloadTask extends AsyncTask<String, Integer, File> {

    private final ArrayList<FileCallbacks> listeners;
    private final File targetFile;
    private final FileTransferManager callback;
    private final de.weldetia.stashcat_api.model.cloud.File cloudFile;
    /**
     * Stays empty on success; otherwise it holds a status code, exception text or the null-body
     * note that is passed to the listeners' onError.
     */
    private String errorMessage = "";
    private Object tag;
    /**
     * Set only for a null body or an IOException, and it makes onPostExecute delete the target; an
     * unsuccessful HTTP status leaves it false.
     */
    private boolean failed;

    public DownloadTask(File targetFile, de.weldetia.stashcat_api.model.cloud.File cloudFile, FileTransferManager callback, Object tag) {
        this.targetFile = targetFile;
        this.cloudFile = cloudFile;
        this.listeners = new ArrayList<>();
        this.callback = callback;
        this.tag = tag;
    }


    public String getPath() {
        return targetFile.getAbsolutePath();
    }


    public void addListener(FileCallbacks callback) {
        listeners.add(callback);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected File doInBackground(String... strings) {
        OkHttpClient client = ApiConfig.getPushClient();
        ResponseBody body = null;
        Response response = null;
        InputStream inputStream = null;
        OutputStream outputStream = null, encryptionStream = null;
        boolean success = false;
        // The temporary name is the target path plus the TMP_DOWNLOAD suffix, and onCancelled
        // rebuilds the same name to delete it.
        File tempFile = new File(targetFile.getAbsolutePath() + TempFileType.TMP_DOWNLOAD.getName());
        try {
            // Only the first argument is used as the URL, and the same tag is attached to the
            // request that later removes the task from the manager.
            Request request = new Request.Builder().url(strings[0])
                    .tag(tag)
                    .build();
            response = client.newCall(request).execute();
            int statusCode = response.code();
            if (response.isSuccessful()) {
                if (!tempFile.exists()) {
                    FileUtils.createFile(tempFile);
                }
                StashLogger.debug("DownloadTask", "target file: %s", tempFile.getAbsolutePath());
                body = response.body();
                if (body == null) {
                    errorMessage = "Null body";
                    failed = true;
                    return null;
                }
                inputStream = body.byteStream();

                outputStream = new FileOutputStream(tempFile);
                encryptionStream = FileCrypto.openEncryptionStream(App.getAppContext(), this.targetFile, cloudFile);
                int read = 0;
                // The buffer holds 16 × 512 = 8192 bytes.
                byte[] bytes = new byte[16 * 512];
                // Each chunk goes to the temp file first and then to the encryption stream, so
                // both receive the same bytes in the same order.
                while (inputStream != null && (read = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, read);

                    FileCrypto.writeBytes(encryptionStream, bytes, 0, read);
                    // Cancellation is checked after each chunk. Breaking out still runs the
                    // finalize and rename below, but AsyncTask then calls onCancelled instead of
                    // onPostExecute, and onCancelled deletes both files.
                    if (isCancelled()) {
                        StashLogger.debug("hg", "gh");
                        break;
                    }
                }
                // success is set only after finalizing, so the finally block closes the encryption
                // stream only on the failure paths.
                FileCrypto.finalizeEncryption(encryptionStream, this.targetFile, true);
                success = true;
                outputStream.flush();
                this.targetFile.getParentFile().mkdirs();
                tempFile.renameTo(targetFile);
                return targetFile;
            } else {
                // A 404 response, for example, yields "StatusCode: 404"; failed stays false, so
                // onPostExecute does not delete the target.
                errorMessage = "StatusCode: " + statusCode;
                return null;
            }
        } catch (IOException e) {
            StashLogger.error("DownloadTask", Log.getStackTraceString(e));
            errorMessage = e.toString();
            failed = true;
        } finally {
            // A failure while closing overwrites errorMessage but does not change the returned
            // file.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (response != null) {
                    response.close();
                }
                if (body != null) {
                    body.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (encryptionStream != null && !success) {
                    encryptionStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMessage = e.toString();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        // The task is removed from the manager before any listener is told, on success and on
        // failure.
        this.callback.removeTask(tag);

        if (this.failed) {
            FileUtils.deleteFile(targetFile);
        }

        // A null result means failure here, because for a cancelled task AsyncTask calls
        // onCancelled instead of this method.
        if (file != null) {
            for (FileCallbacks callback : this.listeners) {
                callback.onFileReady(file);
            }
        } else {
            for (FileCallbacks callback : this.listeners) {
                callback.onError(this.errorMessage);
            }
        }

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        FileUtils.deleteFile(this.targetFile);
        File tempFile = new File(this.targetFile.getAbsolutePath() + TempFileType.TMP_DOWNLOAD.getName());
        boolean delete = tempFile.delete();
        StashLogger.info("deleted file %s ? %b", tempFile.getName(), delete);
        // Finalizes the target's encryption with no stream and false, the counterpart of the true
        // passed after a completed download.
        FileCrypto.finalizeEncryption(null, this.targetFile, false);
        this.callback.removeTask(tag);
        for (FileCallbacks callback : this.listeners) {
            // Cancellation is reported as onFileReady with null, not as onError.
            callback.onFileReady((File) null);
        }
    }
}
