/*
 * Static helpers that start pickers, the camera, the audio recorder and the location sender, and
 * then turn their activity results into uploads or listener callbacks. Each launcher uses its own
 * request code (0 file, 2 image, 3 video, 4 audio, 11 photo, 9876 location), and
 * handleFileActivityResult switches on those same codes. A recorded video goes through the trimmer
 * as code 333 before it is uploaded. Opening and sharing local files use a FileProvider content
 * URI. Push registration chains token fetch, backend registration and revocation asynchronously,
 * and keeps the push id and registration flags in the app settings in line with each outcome.
 */
package de.weldetia.stashcat.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.afollestad.materialcamera.MaterialCamera;
import com.google.firebase.iid.FirebaseInstanceId;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.FragmentActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.activities.TrimmerActivity;
import de.weldetia.stashcat.controllers.LoginAuthViewController;
import de.weldetia.stashcat.fileviewer.AudioRecordFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.map.fragments.FragmentFactory;
import de.weldetia.stashcat.developer.DeveloperFragment;
import de.weldetia.stashcat.donotdisturb.NotificationSettingsFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.globals.AppDirs;
import de.weldetia.stashcat.callbacks.ActivityState;
import de.weldetia.stashcat.settings2.NotificationSettings;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.error.types.ErrorCode;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.enums.ScopeType;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.user.Location;
import de.weldetia.stashcat_api.params.push.PushRegisterRequest;
import de.weldetia.stashcat_api.params.push.PushUnregisterRequest;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;

/**
 * Static helpers for pickers, recorders, opening and sharing files and the push registration.
 */
public abstract class ComponentUtils {
    /**
     * Log tag with the value "ComponentUtils", passed to every StashLogger call in this class.
     */
    static String TAG = ComponentUtils.class.getSimpleName();

    /**
     * The geo URI asks for the coordinates and puts the label in brackets; latitude 52.5,
     * longitude 13.4 and label "Home" give "geo:0,0?q=52.5,13.4(Home)".
     */
    private static Intent buildGeoIntent(Location loc, String label) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse("geo:0,0?q=" + loc.getLatitude() + "," + loc.getLongitude() + "(" + label + ")"));
        return intent;
    }

    /**
     * Öffnet die Position über einen Auswahldialog in einer externen App.
     *
     * @param loc Location mit den GPS Daten
     */
    public static void openLocationExternal(Activity activity, Location loc, String label) {
        Intent intent = buildGeoIntent(loc, label);
        // resolveActivity returns null when no installed app handles the geo URI; in that case
        // nothing starts and the caller gets no feedback.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            // A chooser is used so the user picks the map app; the cast on the next line requires
            // the activity to be a BaseActivity.
            Intent choosenIntent = Intent.createChooser(intent, activity.getString(R.string.open_ext));
            ((BaseActivity) activity).startActivityUnlocked(choosenIntent);
        }
    }

    /**
     * Startet ein Messageview.
     *
     * @param message Nachricht.
     */
    public static void startMessageActivity(FragmentActivity activity, Message message) {
        // The message is wrapped in a one-entry map keyed by the sender's user name, and the
        // arguments built from it become the extras of the TopBarActivity intent.
        HashMap<String, Message> dataInfo = new HashMap<>();
        String source = ChatTextUtils.getUserNameById(message.getSenderId());
        dataInfo.put(source, message);
        Intent msgIntent = new Intent(activity, TopBarActivity.class);
        Bundle bundle = FragmentFactory.createTargetArguments(dataInfo, null);
        msgIntent.putExtras(bundle);
        activity.startActivity(msgIntent);
    }

    /**
     * Builds the same sender-name-to-message map as startMessageActivity, but returns the fragment
     * for embedding instead of starting an activity.
     */
    public static ViewInitFragment createMessageFragment(Message message) {
        HashMap<String, Message> dataInfo = new HashMap<>();
        String source = ChatTextUtils.getUserNameById(message.getSenderId());
        dataInfo.put(source, message);
        return FragmentFactory.createFragment(dataInfo, null);
    }

    /**
     * Photo capture for upload; its result comes back under request code 11, and recordVideo's
     * comes back under code 3.
     */
    public static void recordUpload(Activity activity) {
        startUploadRecorder(activity);
    }

    public static void recordVideo(Activity activity) {
        startVideoRecorder(activity);
    }

    /**
     * On API 23 and above the camera permission is requested and then checked at once; the camera
     * starts only if hasCameraPermission reports it held at that moment. Builder failures are
     * logged and not rethrown.
     */
    private static void startUploadRecorder(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            SystemPermissionUtils.requestCameraPermission(activity);
        }
        if (SystemPermissionUtils.hasCameraPermission(activity)) {
            try {
                // Set before the camera opens, to mark in the shared ActivityState that an
                // external activity is being launched.
                ActivityState.startingExternalActivity = true;
                MaterialCamera cameraFragmentBuilder = new MaterialCamera(activity);
                // stillShot selects photo capture; files go to AppDirs.tmpDir, and code 11 ties
                // the result to the photo upload branch of handleFileActivityResult.
                cameraFragmentBuilder.stillShot();
                cameraFragmentBuilder.primaryColorAttr(R.attr.colorPrimary);
                cameraFragmentBuilder.labelConfirm(R.string.nav_item_upload);
                cameraFragmentBuilder.labelRetry(R.string.retry);
                cameraFragmentBuilder.showPortraitWarning(false);
                cameraFragmentBuilder.saveDir(AppDirs.tmpDir);
                cameraFragmentBuilder.start(11);
            } catch (Exception e) {
                StashLogger.error(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Same pattern as the photo recorder, but both camera and microphone must be held; when they
     * are not, the else branch asks for the camera permission again.
     */
    private static void startVideoRecorder(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            SystemPermissionUtils.requestCameraAndAudioPermission(activity);
        }
        if (SystemPermissionUtils.hasCameraAndMicPermission(activity)) {
            try {
                ActivityState.startingExternalActivity = true;
                MaterialCamera cameraFragmentBuilder = new MaterialCamera(activity);
                cameraFragmentBuilder.allowRetry(false);
                // Retry is off and autoSubmit is on; the recording returns under request code 3,
                // which handleFileActivityResult sends on to the video trimmer.
                cameraFragmentBuilder.autoSubmit(true);
                cameraFragmentBuilder.saveDir(AppDirs.tmpDir);
                cameraFragmentBuilder.primaryColorAttr(R.attr.colorPrimary);
                cameraFragmentBuilder.defaultToFrontFacing(false);
                cameraFragmentBuilder.showPortraitWarning(false);
                cameraFragmentBuilder.retryExits(false);
                cameraFragmentBuilder.restartTimerOnRetry(false);
                cameraFragmentBuilder.continueTimerInPlayback(false);
                // 1024 * 1000 gives 1,024,000 as the video bit rate and 50 * 1000 gives 50,000 for
                // audio; 1.33333333 approximates 4/3, a 4:3 preferred aspect.
                cameraFragmentBuilder.videoEncodingBitRate(1024 * 1000);
                cameraFragmentBuilder.audioEncodingBitRate(50 * 1000);
                cameraFragmentBuilder.videoPreferredAspect(1.33333333f);
                cameraFragmentBuilder.iconRecord(R.drawable.mcam_action_capture);
                cameraFragmentBuilder.iconStop(R.drawable.mcam_action_stop);
                cameraFragmentBuilder.iconFrontCamera(R.drawable.mcam_camera_front);
                cameraFragmentBuilder.iconRearCamera(R.drawable.mcam_camera_rear);
                cameraFragmentBuilder.iconPlay(R.drawable.evp_action_play);
                cameraFragmentBuilder.iconPause(R.drawable.evp_action_pause);
                cameraFragmentBuilder.iconRestart(R.drawable.evp_action_restart);
                cameraFragmentBuilder.labelRetry(R.string.mcam_retry);
                cameraFragmentBuilder.labelConfirm(R.string.mcam_use_video);
                cameraFragmentBuilder.start(3);
            } catch (Exception e) {
                StashLogger.error(TAG, Log.getStackTraceString(e));
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            SystemPermissionUtils.requestCameraPermission(activity);
        }
    }

    /**
     * Beginnt einen Intent zum Auswählen und Zurückgeben einer Datei.
     */
    public static void pickFileForUpload(Activity activity) {
        // When the app component forbids file import, a denial message is shown and neither the
        // picker nor a permission request happens.
        if (!App.getAppComponent().isFileImportAllowed()) {
            FileUploader.showFileImportDenied(activity, true);
            return;
        }
        // The storage permission is requested and checked right away; the picker opens only if the
        // permission is already held at this point.
        if (Build.VERSION.SDK_INT >= 23) {
            SystemPermissionUtils.requestStoragePermissions(activity);
        }
        if (SystemPermissionUtils.hasStoragePermissions(activity)) {
            // ACTION_GET_CONTENT with any MIME type and CATEGORY_OPENABLE offers only documents
            // that can be opened as a stream; request code 0 sends the result to handleContentUri.
            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.setType("*/*");
            getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                ((BaseActivity) activity).startActivityForResultUnlocked(
                        Intent.createChooser(getContentIntent, activity.getText(R.string.select_file_for_upload)),
                        0);
            } catch (Exception e) {
                StashLogger.error(TAG, Log.getStackTraceString(e));
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            SystemPermissionUtils.requestStoragePermissions(activity);
        }
    }

    /**
     * Beginnt einen Intent zum Auswählen und Zurückgeben eines Bildes.
     */
    public static void pickImageForUpload(Activity activity) {
        if (!App.getAppComponent().isFileImportAllowed()) {
            FileUploader.showFileImportDenied(activity, true);
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            SystemPermissionUtils.requestStoragePermissions(activity);
        }
        if (SystemPermissionUtils.hasStoragePermissions(activity)) {
            // Only image MIME types are offered. Request code 2 is ignored by
            // handleFileActivityResult, and its path is read through getFilePathFromResult
            // instead.
            Intent getAvatarIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getAvatarIntent.setType("image/*");
            try {
                ((BaseActivity) activity).startActivityForResultUnlocked(
                        Intent.createChooser(getAvatarIntent, activity.getText(R.string.select_file_for_upload)),
                        2);
            } catch (Exception e) {
                StashLogger.error(TAG, Log.getStackTraceString(e));
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            SystemPermissionUtils.requestStoragePermissions(activity);
        }
    }

    /**
     * Erzeugt das Fragment zum Öffnen der Audio-Aufnahme.
     */
    public static void recordAudio(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            SystemPermissionUtils.requestAudioPermission(activity);
        }
        if (SystemPermissionUtils.hasRecordAudioPermission(activity)) {
            try {
                // The recorder is an in-app fragment hosted by TopBarActivity, not an external
                // app. Under code 4 its result extras carry the file path as "uri" and an optional
                // "message".
                Intent intent = new Intent(activity, TopBarActivity.class);
                intent.putExtra("targetFragment", AudioRecordFragment.class);
                activity.startActivityForResult(intent, 4);
            } catch (Exception e) {
                StashLogger.error(TAG, Log.getStackTraceString(e));
            }
        }
    }

    public static void startLocationSend(Activity activity) {
        // The send screen opens only when checkLocationPermission (called with true) succeeds and
        // GPS is enabled; otherwise the location-disabled dialog is shown.
        if (SystemPermissionUtils.checkLocationPermission(activity, true)) {
            StashLogger.info(TAG, "start LocationSendFragmentMapbox");

            if (!SystemUtils.isGpsEnabled(activity)) {
                SystemUtils.showLocationDisabledDialog(activity);
            } else {
                Intent intent = new Intent(activity, TopBarActivity.class);
                intent.putExtras(FragmentFactory.createSendLocationArguments());
                // Request code 9876 makes handleFileActivityResult read the "location" parcelable
                // and the "message" string and pass them to onLocationSelected.
                activity.startActivityForResult(intent, 9876);

            }
        }
    }

    /**
     * Dispatches activity results by the request codes the launchers above use. targetId,
     * scopeType and messageId are passed unchanged to every FileUploader call.
     */
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public static void handleFileActivityResult(Activity activity, int requestCode, int resultCode, Intent result, long targetId, ComponentListener listener, ScopeType scopeType, long messageId) {
        /* auf einfachen Rückkanal prüfen */
        if (resultCode != Activity.RESULT_OK) {

            // Codes 3 and 11 come from MaterialCamera, which puts its failure in the "mcam_error"
            // extra, and that message is shown as a long toast. Other codes are only logged, and
            // the switch below is skipped.
            if (requestCode == 3 || requestCode == 11) {
                if(result != null) {
                    Exception exception = (Exception) result.getSerializableExtra("mcam_error");
                    exception.printStackTrace();
                    Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                StashLogger.info(TAG, "Result nicht ok");
            }
            return;
        }

        switch (requestCode) {
            case 0: {
                // Code 0 is the generic file picker; its content URI is resolved to a path before
                // the upload.
                handleContentUri(activity, result, targetId, listener, scopeType, messageId);
                break;
            }
            // Code 2, the image picker, needs nothing here; its path can be read with
            // getFilePathFromResult.
            case 2: {
                break;
            }

            case 3: {
                // Code 3 is a finished recording. It is not uploaded directly; it goes to the
                // trimmer, whose result returns as code 333.
                if (result != null) {
                    startVideoTrimmer(activity, result);
                }
                break;
            }
            case 4: {
                // Code 4 is the audio recorder. Without a "uri" extra nothing is uploaded, and a
                // missing "message" becomes an empty string.
                Bundle args = result.getExtras();

                if (args != null) {
                    String location = result.getExtras().getString("uri");
                    String nachricht = result.getExtras().getString("message", "");
                    File file;
                    if (location != null) {
                        file = new File(location);
                        new FileUploader(activity)
                            .uploadFileOptional(file, targetId, scopeType, messageId, false, nachricht, listener, false);
                    }
                }
                break;
            }
            case 11: {
                // Code 11 is a still photo. The returned URI's path is used as a file path and
                // uploaded with an empty message through uploadFile, not uploadFileOptional.
                if (result != null && result.getData() != null) {
                    new FileUploader(activity).uploadFile(new File(result.getData().getPath()), targetId, scopeType, messageId, false, "", listener, false);
                }
                break;
            }
            case 333: {
                // Code 333 is the trimmer's result. Its "uri" extra is parsed and the path
                // uploaded, with the fifth argument true where the other branches pass false.
                Bundle args = result.getExtras();

                if (args != null) {
                    Uri uri = Uri.parse(args.getString("uri"));
                    if (uri != null) {
                        new FileUploader(activity).uploadFileOptional(new File(uri.getPath()), targetId, scopeType, messageId, true, "", listener, false);
                    }
                }
                break;
            }
            case 9876: {
                // Code 9876 hands the chosen location and its text to the listener; this is the
                // only ComponentListener method this class calls directly.
                Bundle args = result.getExtras();
                if (args != null) {
                    Location mapData = (Location) args.getParcelable("location");
                    String message = args.getString("message");
                    listener.onLocationSelected(mapData, message);
                }
            }
        }
    }


    /**
     * Behandelt die Content-Uri, die bei der Dateiauswahl zurückgegeben wird und löst den Upload
     * aus.
     *
     * @param result Data-Feld des Intents
     */
    private static void handleContentUri(Activity activity, Intent result, long targetId, ComponentListener
                                         listener, ScopeType scopeType, long messageId) {
        // FilePathResolver turns the picked content URI into a file path; if it returns null, the
        // selection is dropped with only the log line above as a trace.
        String filePath = FilePathResolver.getFilePath(activity, result.getData());
        StashLogger.info(TAG, "Content befindet sich in: %s", filePath);

        if (filePath != null) {
            File file = new File(filePath);
            new FileUploader(activity).uploadFileOptional(file, targetId, scopeType, messageId, false, "", listener, true);
        }

    }

    /**
     * The video trimmer library resolves the recording's URI to a path for TrimmerActivity;
     * request code 333 brings the trimmed file back into the upload branch.
     */
    private static void startVideoTrimmer(Activity activity, Intent result) {
        Intent intent = new Intent(activity, TrimmerActivity.class);
        intent.putExtra("EXTRA_VIDEO_PATH",
                life.knowledge4.videotrimmer.utils.FileUtils.getPath(activity, Uri.parse(result.getDataString())));
        ((BaseActivity) activity).startActivityForResultUnlocked(intent, 333);
    }

    /**
     * Returns null when the result is not OK, the resolved path for codes 2 and 11 when a result
     * intent exists, and an empty string otherwise. For example, code 0 with RESULT_OK gives "",
     * as does code 11 with a null intent, so callers must tell null and empty apart.
     */
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public static String getFilePathFromResult(Activity activity, int requestCode, int resultCode, Intent result) {
        if (resultCode != Activity.RESULT_OK) {
            StashLogger.info(TAG, "Result nicht ok");
            return null;
        }

        switch (requestCode) {
            case 2:
            case 11: {
                if (result != null) {
                    return FilePathResolver.getFilePath(activity, result.getData());
                }
                break;
            }
        }

        return "";
    }


    /**
     * True only when a connectivity manager exists, an active network is reported, it is connected
     * and its type is Wi-Fi; mobile data or no network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

            return (networkInfo != null) && networkInfo.isConnected() && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        }
        return false;
    }


    /**
     * Routines which opens a file with an intent.
     */
    @SuppressWarnings("WeakerAccess")
    static void openFileByType(Context context, final de.weldetia.stashcat_api.model.cloud.File file, final File diskFile) {
        // The type comes from the disk file's extension, not from its content or the cloud file's
        // MIME type. The context is cast to Activity for the MediaOpener calls, so it must be an
        // Activity.
        String extension = FileTypeUtils.getExtension(diskFile.getName());
        FileTypeUtils.FileTypes fileTypes = FileTypeUtils.getFileType(extension);
        switch (fileTypes) {
            // Video and audio always open in the in-app player; the external-viewer preference is
            // checked only for the other types.
            case VIDEO:
                MediaOpener.openVideo(diskFile, file, (Activity) context);
                break;
            case AUDIO:
                MediaOpener.openAudio(diskFile, file, (Activity) context);
                break;
            default:
                if(App.getAppComponent().isExternalViewerPreferred()) {
                    openFileExternal(context, diskFile);
                    return;
                }
                switch (fileTypes) {
                    case IMAGE:
                    case GIF:
                        MediaOpener.openImage(diskFile, (Activity) context);
                        break;
                    case TEXT:
                        MediaOpener.openText(diskFile, (Activity) context);
                        break;
                    case PDF:
                        MediaOpener.openPdf(diskFile, file, (Activity) context);
                        break;
                    default:
                    {
                        // Types with no in-app viewer show the import-denied message, posted to
                        // the main looper so the UI call runs on the main thread from whatever
                        // thread this method runs on.
                        new Handler(Looper.getMainLooper()).post(() -> FileUploader.showFileImportDenied(context, true));
                        break;
                    }
                }
                break;

        }
    }

    /**
     * Opens a file via other applications on the device.
     *
     * @param context     The refence on the running context.
     * @param diskFile    The physical File which should be opened.
     */
    public static void openFileExternal(final Context context, final File diskFile) {
        // The stream is opened only to guess the MIME type, and the finally block closes it on
        // every path, including failures.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        Uri diskUri;
        FileInputStream diskStream = null;
        try {
            diskStream = new FileInputStream(diskFile);
            // The MIME type is guessed from the file's leading bytes first, and from the file name
            // when that gives null.
            String mimeType = URLConnection.guessContentTypeFromStream(diskStream);
            if (mimeType == null) {
                mimeType = URLConnection.guessContentTypeFromName(diskFile.getName());
            }

            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths; that lands in the generic catch below and is only logged.
            diskUri = FileProvider.getUriForFile(context, "com.example.messenger.activities.TopBarActivity", diskFile);
            intent.setDataAndType(diskUri, mimeType);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // On KitKat and older, read access is also granted by package name to each activity
            // that can handle the intent.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, diskUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            ((BaseActivity) context).startActivityUnlocked(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles this type, so an error dialog is posted to the main looper so it is
            // shown on the UI thread.
            new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(context)
                    .setTitle(context.getText(R.string.error_unknow_format))
                    .setMessage(context.getText(R.string.error_on_opening))
                    .setPositiveButton("OK", (dialog, which) -> {
                        // do nothing
                    })
                    .show());
        } catch (Exception e) {
            // Other failures, such as a missing file from FileInputStream, are only logged.
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            if (diskStream != null) {
                try {
                    diskStream.close();
                } catch (IOException e) {
                    StashLogger.error(TAG, "openFileExternal: Failed to close fileInputStream", e);
                }
            }
        }
    }

    public static void shareFile(Context context, de.weldetia.stashcat_api.model.cloud.File file) {
        // Shares the file that FileUtils.getLocalFile returns for the cloud file, through a
        // content URI from the same provider authority.
        Uri outputFileUri = FileProvider.getUriForFile(context, "com.example.messenger.activities.TopBarActivity", FileUtils.getLocalFile(file));

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The MIME type comes from the cloud file's metadata, not from the bytes on disk.
        intent.setType(file.getMime());
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // setFlags replaces all flags and addFlags then adds NEW_TASK, so the intent carries both
        // the read grant and the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, outputFileUri);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getText(R.string.send_file_subject));

        try {
            ((BaseActivity) context).startActivityUnlocked(Intent.createChooser(intent, context.getText(R.string.send_file)));
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(context).setMessage(context.getText(R.string.send_file_failed))
                    .setPositiveButton("OK", (dialog, which) -> {
                        // do nothing
                    })
                    .show();
        }
    }

    /**
     * Re-enables push only when the settings record an earlier registration and a user is logged
     * in; with no listener, the outcome shows only in the settings.
     */
    public static void enablePushServiceIfReady() {
        if (App.getAppComponent().getNotificationSettings().getPushRegistered() &&
            App.getAppComponent().getLoginSettings().isLoggedIn())
            enablePushService(null);
    }


    public static void enablePushService(NotificationSettingsFragment.OnPushActivationListener
                                         pushActivationListener) {
        // When push is disabled in the socket service settings, no token is fetched and the
        // listener is told push is unregistered.
        if (!App.getAppComponent().getSocketServiceSettings().isPushDisabled()) {
            registerPushToken(pushActivationListener);
        } else {
            if (pushActivationListener != null) {
                pushActivationListener.onPushUnregistered();
            }

            StashLogger.info(TAG, "enablePushService: push is disabled for this build");
        }
    }

    public static void disablePushService(DeveloperFragment.OnPushDeactivationListener pushDeactivationListener) {
        // Revokes the push id stored in the login settings; on success revokePushId clears local
        // state and deletes the Firebase instance id.
        String oldPushId = App.getAppComponent().getLoginSettings().getPushId();
        revokePushId(oldPushId, pushDeactivationListener);
    }

    public static void forcePushUpdate(){
        StashLogger.info(TAG, "Force update push");
        NotificationSettings notificationSettings = App.getAppComponent().getNotificationSettings();
        // Re-registers only when the stored push version is below 1 and push is registered. For
        // example, version 0 with registration on calls registerPush(1), while version 1 or an
        // unregistered state does nothing.
        if (notificationSettings.getPushVersion() < 1 &&
            notificationSettings.getPushRegistered()) {
            registerPush(1);
        }
    }

    // Revokes the old push id; the handlers register a new one for the given version afterwards.
    private static void registerPush(int version) {
        String oldPushId = App.getAppComponent().getLoginSettings().getPushId();
        PushActivationHandler updateNewPushId =
            new PushActivationHandler(version);

        revokePushId(oldPushId,
                     new PushDeactivationHandler(updateNewPushId));
    }

    static void registerPushToken(NotificationSettingsFragment.OnPushActivationListener
                                          pushActivationListener) {
        // getToken blocks, so the work runs on AsyncTask's shared thread pool, and the failure
        // callback in the catch block runs on that pool thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            StashLogger.info(TAG, "handle Push Service async");
            try {

                String senderId = "YOUR_FCM_SENDER_ID";
                FirebaseInstanceId firebaseInstance = FirebaseInstanceId.getInstance();
                // The token is requested for the sender id with scope "FCM" and stored as push id
                // before the backend accepts it; addPushId then registers it there.
                final String tokenId = firebaseInstance.getToken(senderId, "FCM");
                App.getAppComponent().getLoginSettings().setPushId(tokenId);
                StashLogger.info(TAG, "push token received");

                addPushId(tokenId, pushActivationListener);

            } catch (IOException ex) {
                // Only an IOException from the token request is caught; the listener then hears
                // unregistered.
                StashLogger.error(TAG, "failed to create a push id and register it: ", ex);
                if (pushActivationListener != null) {
                    pushActivationListener.onPushUnregistered();
                }
            }
        });
    }

    private static void addPushId(String pushId,
                                  NotificationSettingsFragment.OnPushActivationListener pushActivationListener) {
        StashLogger.debug(TAG, "Push add");
        StashLogger.info(TAG, "Push-ID received");
        // The first callback receives the request's success flag, and the second receives an API
        // error.
        PushRegisterRequest pushRequest = new PushRegisterRequest(pushId);

        final ApiClient api = ApiProvider.getApi();
        final SettingsManager settingsManager = App.getAppComponent();
        api.getPushApi()
           .addPushDevice(pushRequest, (success, returnModel, error) -> {
               // Success stores the id again, sets registered to true and push disabled to false,
               // so later enablePushService calls fetch tokens again.
               if (success) {
                   settingsManager.getLoginSettings().setPushId(pushId);
                   settingsManager.getNotificationSettings().setPushRegistered(true);
                   settingsManager.getSocketServiceSettings().setPushDisabled(false);
                   if (pushActivationListener != null) {
                       pushActivationListener.onPushRegistered();
                   }
                   StashLogger.info(TAG, "Push added: PushId = %s", returnModel);
               } else {
                   // An unsuccessful answer clears only the registered flag; the push id saved in
                   // registerPushToken stays in the login settings.
                   App.getAppComponent().getNotificationSettings().setPushRegistered(false);
                   StashLogger.warn(TAG, "Push wasn't added: PushId = %s", returnModel);
                   if (pushActivationListener != null) {
                       pushActivationListener.onPushUnregistered();
                   }
               }
           }, apiError -> {
               // An API error clears the registered flag, informs the listener and passes the
               // error to handleApiError for logging and auth-error handling.
               settingsManager.getNotificationSettings().setPushRegistered(false);
               StashLogger.warn(TAG, "Push wasn't added");
               if (pushActivationListener != null) {
                   pushActivationListener.onPushUnregistered();
               }
               handleApiError(apiError);
           });

    }


    private static void revokePushId(String pushId,
                                     DeveloperFragment.OnPushDeactivationListener pushDeactivationListener) {
        StashLogger.info(TAG, "Push revoke");
        // Asks the backend to drop the given id; only a true result clears the local push state
        // and then deletes the Firebase instance id through deregisterPush.
        PushUnregisterRequest unregisterRequest = new PushUnregisterRequest(pushId);

        ApiProvider.getApi().getPushApi().revokePushDevice(unregisterRequest, (data) -> {
            if (data) {
                App.getAppComponent().getNotificationSettings().setPushRegistered(false);
                App.getAppComponent().getLoginSettings().setPushId("");
                if(pushDeactivationListener != null){
                    pushDeactivationListener.onPushUnregistered();
                }
                deregisterPush(pushDeactivationListener);
            }
            // A false result leaves the settings unchanged and notifies no listener; only this log
            // line records it.
            StashLogger.info(TAG, "Push revoked = %b", data);
        }, (error) -> {
            // On an API error the local push state is untouched, and the listener is told
            // onPushRegistered.
            if(pushDeactivationListener != null){
                pushDeactivationListener.onPushRegistered();
            }
            handleApiError(error);
        });
    }

    public static void deregisterPush(DeveloperFragment.OnPushDeactivationListener
                                          pushDeactivationListener){
        StashLogger.info(TAG, "handle Push Service");
        // deleteInstanceId blocks, so it runs on the thread pool; it invalidates the instance id
        // and its tokens, and then the push id and registered flag are cleared.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                FirebaseInstanceId firebaseInstance = FirebaseInstanceId.getInstance();
                firebaseInstance.deleteInstanceId();
                SettingsManager settingsManager = App.getAppComponent();
                settingsManager.getLoginSettings().setPushId("");
                settingsManager.getNotificationSettings().setPushRegistered(false);
            } catch (IOException ex){
                // When deletion fails, the listener receives onPushRegistered and the exception is
                // logged.
                if(pushDeactivationListener != null){
                    pushDeactivationListener.onPushRegistered();
                }

                StashLogger.error(TAG, "Fail deregister Push-Service", ex);
            }
        });
    }


    /**
     * Errors whose code equals ACTION_CANCELED are logged at debug level with their title only,
     * and all others with source, code, title, message and details. In both cases the return value
     * is LoginAuthViewController.handleAuthError's result.
     */
    public static boolean handleApiError(ApiError apiError) {
        if (apiError.getCode() != ErrorCode.ACTION_CANCELED.getValue()) {
            StashLogger.error(TAG,
                              "API-Error\n" +
                              "-- Url: %s" +
                              "-- Code: %d" +
                              "-- ShortMessage: %s" +
                              "-- Message: %s" +
                              "-- PayLoad: %s",
                              apiError.getSource(),
                              apiError.getCode(),
                              apiError.getTitle(),
                              apiError.getMessage(),
                              apiError.getDetails());
        } else {
            StashLogger.debug(TAG, apiError.getTitle());
        }

        return LoginAuthViewController.handleAuthError(apiError);
    }

    /**
     * Result callbacks for picks and recordings; apart from onLocationSelected, the listener is
     * only passed on to FileUploader here.
     */
    public interface ComponentListener {
        void onFileSelected(de.weldetia.stashcat_api.model.cloud.File file, String sendMessage);

        void onApiError(ApiError error);

        void onLocationSelected(Location location, String locationName);
    }

    /**
     * Copies the database file named below into fileDir when storage permission is held. A missing
     * directory is created and the method calls itself once, which then takes the exists branch;
     * if mkdirs fails, nothing is copied or reported.
     */
    public static void copyDatabaseTo(Activity activity, File fileDir) {
        if (SystemPermissionUtils.hasStoragePermissions(activity)) {
            try {
                if (fileDir.exists()) {

                    final String INTERNAL_DATABASE_NAME_ALTERED = "dbStashCat_v2.db";
                    File data = activity.getDatabasePath(INTERNAL_DATABASE_NAME_ALTERED);
                    File mExternalStorageDirectory = new File(fileDir, INTERNAL_DATABASE_NAME_ALTERED);

                    if (data.exists()) {
                        FileInputStream fromFileInputStream = new FileInputStream(data);
                        FileChannel fromChannel = fromFileInputStream.getChannel();
                        FileOutputStream toFileOutputStream = new FileOutputStream(mExternalStorageDirectory);
                        FileChannel toChannel = toFileOutputStream.getChannel();

                        // transferFrom copies from position 0 up to the source size into the
                        // target, which FileOutputStream has already created or truncated. A
                        // missing database file means nothing is written.
                        toChannel.transferFrom(fromChannel, 0, fromChannel.size());

                        fromChannel.close();
                        fromFileInputStream.close();
                        toChannel.close();
                        toFileOutputStream.close();
                    }

                } else if (fileDir.mkdirs()) {
                    copyDatabaseTo(activity, fileDir);
                }
            } catch (Exception e) {
                // Failures are only printed to the stack trace output; the caller gets no
                // indication.
                e.printStackTrace();
            }
        } else {
            // Without storage permission, a short toast is shown and no permission request is
            // made.
            Toast.makeText(activity, "DB kann nicht Kopiert werden! Permission pr\u00fcfen!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the application context, so no activity is needed. When the clipboard service is
     * unavailable, nothing is copied and no toast appears; the clip label is "Text".
     */
    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) App.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("Text", text));
            Toast.makeText(App.getAppContext(), App.getAppContext().getText(R.string.copied_to_clipboard),
                           Toast.LENGTH_SHORT)
                 .show();
        }
    }
}
