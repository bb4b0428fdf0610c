/*
 * Appends timestamped push-handling lines to push_log.txt in the app's files directory and can
 * upload that file to the user's personal cloud storage. All writes share one static writer opened
 * lazily in append mode. Writing and deleting both synchronize on the class, so neither sees the
 * writer half closed. The upload targets a root folder named edyou_exports when one exists,
 * otherwise the root, and the log is deleted once the upload succeeds.
 */
package de.weldetia.stashcat.gcm;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import de.weldetia.stashcat.actions.FileTransferManager;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.chat.FileDataManager;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.files.FileUploadParams;
import de.weldetia.stashcat_api.model.enums.ScopeType;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PushLogger {

    private static final String TAG = "PushLogger";

    /**
     * Stays open between calls and is shared by log and deleteLogFile; null means the next log
     * call reopens the file.
     */
    private static BufferedWriter logWriter;


    public static synchronized void log(Context context, String tag, String message) {
        StashLogger.debug(tag, message);
        try {
            if (logWriter == null) {
                File logFile = new File(context.getFilesDir(), "push_log.txt");
                logWriter = new BufferedWriter(new FileWriter(logFile, true));
            }
            // Each line holds a day.month.year hour:minute:second:millisecond timestamp, then the
            // tag and the message, separated by " -- ".
            SimpleDateFormat s = new SimpleDateFormat("dd.MM.yyyy hh:mm:ss:SSSS");
            s.setTimeZone(TimeZone.getDefault());
            String timeStamp = s.format(new Date(System.currentTimeMillis()));
            StringBuilder logMessageBuilder = new StringBuilder();
            logMessageBuilder.append(timeStamp);
            logMessageBuilder.append(" -- ");
            logMessageBuilder.append(tag);
            logMessageBuilder.append(" -- ");
            logMessageBuilder.append(message);

            String logMessage = logMessageBuilder.toString();

            logWriter.write(logMessage);
            logWriter.newLine();
            // Flushed after each line, so the file holds every line written so far even if the
            // process ends.
            logWriter.flush();
        } catch (Exception exception) {
            // Any failure is only written to the debug log, so callers never see an exception.
            StashLogger.error(TAG, Log.getStackTraceString(exception));
        }
    }

    public static void uploadLogFile(Context context) {
        String folderName = "edyou_exports";
        final Context finalContext = context;
        long folderId = 0;
        String messageOnSuccess = "Uploaded in root";
        SettingsManager appSettingComponent = App.getAppComponent();
        // Looks the folder up by name under parent 0. With no match, folderId stays 0 and the
        // success text names the root.
        de.weldetia.stashcat_api.model.cloud.File folder =
                de.weldetia.stashcat.chat.FileDataManager.INSTANCE.getFileByName(0L, folderName, true);
        if (folder != null) {
            messageOnSuccess = "Uploaded in " + folder.getName();
            folderId = folder.getId();
        }
        // No upload when API access is not possible
        if (ApiClient.getInstance() == null) {
            // Without an API client the method returns silently, with no toast.
            return;
        }

        // getFileStreamPath resolves to the same files directory that log writes into.
        File logFile = getLogFile(context);
        if (logFile.exists()) {
            FileUploadParams params = new FileUploadParams(
                    ScopeType.Personal,
                    appSettingComponent.getAuthSettings().getUserId(),
                    FileUtils.openInputStream(logFile),
                    logFile.getName(),
                    folderId,
                    logFile.length());

            String finalMessageOnSuccess = messageOnSuccess;
            long finalFolderId = folderId;
            // Only a successful upload deletes the log, and a failed upload leaves the file in
            // place for another attempt.
            FileTransferManager.getInstance().uploadFile(
                    params,
                    file -> {
                        //onSuccess
                        deleteLogFile(logFile);

                        FileDataManager.INSTANCE.updateFolder(finalFolderId, true, false);

                        // The toast is posted to the UI thread because a Toast needs a looper
                        // thread to show.
                        ViewUtils.runOnUiThreadSafely(null, () -> {
                            Toast.makeText(finalContext, finalMessageOnSuccess, Toast.LENGTH_SHORT).show();
                        });
                    },
                    error -> {
                        //onFail
                        ComponentUtils.handleApiError(error);
                        ViewUtils.runOnUiThreadSafely(null, () -> {
                            Toast.makeText(finalContext, "Upload error", Toast.LENGTH_SHORT).show();
                        });
                    },
                    null,
                    true);

        } else {
            StashLogger.warn(TAG, "push_log.txt don't exists");
            Toast.makeText(context, "Datei existiert nicht", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the shared writer before the file goes, so the next log line opens a new file.
     */
    public static synchronized void deleteLogFile(File logFile) {
        try {
            if (logWriter != null) {
                logWriter.close();
            }
        } catch (IOException exception) {
            StashLogger.error(TAG, Log.getStackTraceString(exception));
        }
        // Cleared even when close failed, so the next log call opens a fresh writer instead of
        // reusing a broken one.
        logWriter = null;
        logFile.delete();
    }

    public static File getLogFile(Context context) {
        return context.getFileStreamPath("push_log.txt");
    }
}
