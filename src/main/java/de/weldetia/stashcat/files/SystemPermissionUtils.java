/*
 * Checks and requests the Android runtime permissions for storage, camera, microphone and
 * location, and routes the user's answer to a follow-up action. Each request helper collects only
 * the permissions still missing, via addPermissionIfMissing, and requests them under a fixed code.
 * onRequestPermissionsResult, which the activity must call with the system's answer, switches on
 * that same code. The codes link requests to handlers: 248 camera, 249 camera and audio, 496
 * storage, 1984 audio, 992 and 993 location. The handlers treat every needed permission as denied
 * unless the result grants it, and start an action through ComponentUtils only after a fresh check
 * of the live state.
 */
package de.weldetia.stashcat.files;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import de.weldetia.stashcat.activities.BaseActivity;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state; the static fields only hold the log tag and permission names.
 */
public abstract class SystemPermissionUtils {
    /**
     * Tag passed to every StashLogger call in this class.
     */
    private static String TAG = "SystemPermissionUtils";

    //PERMISSION
    private static String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static String READ_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    private static String FINE_LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static String COARSE_LOCATION_PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static String RECORD_AUDIO_PERMISSION = Manifest.permission.RECORD_AUDIO;

    //storage
    private static boolean hasWriteStoragePermission(final Context ctx) {
        // checkCallingOrSelfPermission passes if either the calling process or this app holds the
        // permission.
        return ctx.checkCallingOrSelfPermission(WRITE_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean hasReadStoragePermission(final Context ctx) {
        return ctx.checkCallingOrSelfPermission(READ_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both write and read must be granted.
     */
    public static boolean hasStoragePermissions(final Context ctx) {
        return hasWriteStoragePermission(ctx) && hasReadStoragePermission(ctx);
    }


    public static boolean hasCameraPermission(final Context ctx) {
        return ctx.checkCallingOrSelfPermission(CAMERA_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when both the microphone and the camera are granted.
     */
    static boolean hasCameraAndMicPermission(final Context ctx) {
        boolean hasAudioPermission = ctx.checkCallingOrSelfPermission(RECORD_AUDIO_PERMISSION) == PackageManager.PERMISSION_GRANTED;
        boolean hasCameraPermissionl = ctx.checkCallingOrSelfPermission(CAMERA_PERMISSION) == PackageManager.PERMISSION_GRANTED;
        return hasAudioPermission && hasCameraPermissionl;
    }

    static boolean hasRecordAudioPermission(final Context ctx) {
        return ctx.checkCallingOrSelfPermission(RECORD_AUDIO_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when both fine and coarse location are held. If not, and requestIfNotGranted is
     * set, a request goes out under code 992. The return value reflects the state before that
     * request, because the answer arrives later through onRequestPermissionsResult.
     */
    public static boolean checkLocationPermission(Activity ctx, boolean requestIfNotGranted) {
        boolean hasFinePermission = ctx.checkCallingOrSelfPermission(FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED;
        boolean hasCoarsePermission = ctx.checkCallingOrSelfPermission(COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED;
        boolean hasPermission = hasFinePermission && hasCoarsePermission;

        if (!hasPermission && requestIfNotGranted) {
            requestLocationPermission(ctx);
        }

        return hasPermission;
    }

    /**
     * Same check as checkLocationPermission, but a missing permission is requested under code 993.
     */
    public static boolean checkLocationPermissionForMap(Activity ctx, boolean requestIfNotGranted) {
        boolean hasFinePermission = ctx.checkCallingOrSelfPermission(FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED;
        boolean hasCoarsePermission = ctx.checkCallingOrSelfPermission(COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED;
        boolean hasPermission = hasFinePermission && hasCoarsePermission;

        if (!hasPermission && requestIfNotGranted) {
            requestLocationPermissionForMap(ctx);
        }

        return hasPermission;
    }


    /**
     * Code 248 is answered in onRequestPermissionsResult by starting recordUpload.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestCameraPermission(Activity context) {
        requestCameraPermissionWithCode(context, 248);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestCameraPermissionWithCode(Activity context, int requestCode) {
        List<String> permissions = new ArrayList<>();

        // The boolean only controls the debug log. The log is written when the permission is
        // missing and no rationale is suggested. The permission is added to the request either
        // way.
        if (!addPermissionIfMissing(context, permissions, CAMERA_PERMISSION)) {
            StashLogger.debug(TAG, "requesting Camera");
        }
        // When nothing is missing no request is made, so no result callback arrives and the
        // follow-up action does not run through this path.
        if (permissions.size() > 0)
            context.requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
    }

    /**
     * Code 249 requires both camera and audio in the result handler before recordUpload starts.
     */
    @TargetApi(Build.VERSION_CODES.M)
    static void requestCameraAndAudioPermission(Activity context) {
        requestCameraAndAudioPermissionWithCode(context, 249);
    }

    @TargetApi(Build.VERSION_CODES.M)
    static void requestCameraAndAudioPermissionWithCode(Activity context, int requestCode) {
        List<String> permissions = new ArrayList<>();

        if (!addPermissionIfMissing(context, permissions, CAMERA_PERMISSION)) {
            StashLogger.debug(TAG, "requesting Camera");
        }
        if (!addPermissionIfMissing(context, permissions, RECORD_AUDIO_PERMISSION)) {
            StashLogger.debug(TAG, "requesting Audio");
        }

        if (permissions.size() > 0)
            context.requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
    }

    /**
     * Code 496 is handled by handleStoragePermissionResult, which opens the file picker.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestStoragePermissions(Activity context) {
        requestStoragePermissionsWithCode(context, 496);
    }

    @TargetApi(Build.VERSION_CODES.M)
    static void requestStoragePermissionsWithCode(Activity context, int requestCode) {
        List<String> permission = new ArrayList<>();
        if (!addPermissionIfMissing(context, permission, WRITE_STORAGE_PERMISSION)) {
            StashLogger.debug(TAG, "requesting write Storage");
        }
        if (!addPermissionIfMissing(context, permission, READ_STORAGE_PERMISSION)) {
            StashLogger.debug(TAG, "requesting readStorage");
        }

        if (permission.size() > 0)
            context.requestPermissions(permission.toArray(new String[permission.size()]), requestCode);
    }

    /**
     * Code 1984 is answered by starting recordAudio.
     */
    @TargetApi(Build.VERSION_CODES.M)
    static void requestAudioPermission(Activity context) {
        requestAudioPermissionWithCode(context, 1984);
    }

    @TargetApi(Build.VERSION_CODES.M)
    static void requestAudioPermissionWithCode(Activity context, int requestCode) {
        List<String> permissions = new ArrayList<>();
        if (!addPermissionIfMissing(context, permissions, RECORD_AUDIO_PERMISSION)) {
            StashLogger.debug(TAG, "requesting record Audio");
        }

        if (permissions.size() > 0)
            context.requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
    }


    /**
     * Adds the permission to the list when it is not granted. It returns true if already granted;
     * otherwise it returns shouldShowRequestPermissionRationale, which is true when the user
     * declined earlier without choosing not to be asked again.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean addPermissionIfMissing(Activity context, List<String> result, String permission) {
        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            result.add(permission);
            return context.shouldShowRequestPermissionRationale(permission);
        }
        return true;
    }


    /**
     * Code 992 is answered by starting the location send once both location permissions are
     * confirmed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void requestLocationPermission(Activity activity) {
        requestLocationPermissionWithCode(activity, 992);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestLocationPermissionWithCode(Activity activity, int requestCode) {
        List<String> permissions = new ArrayList<>();
        if (!addPermissionIfMissing(activity, permissions, FINE_LOCATION_PERMISSION)) {
            StashLogger.debug(TAG, "requesting location fine");
        }
        if (!addPermissionIfMissing(activity, permissions, COARSE_LOCATION_PERMISSION)) {
            StashLogger.debug(TAG, "requesting location coarse");
        }

        if (permissions.size() > 0)
            activity.requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
    }

    /**
     * Uses the fixed code 993; there is no variant that takes a code.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void requestLocationPermissionForMap(Activity activity) {
        List<String> permissions = new ArrayList<>();
        if (!addPermissionIfMissing(activity, permissions, FINE_LOCATION_PERMISSION)) {
            StashLogger.debug(TAG, "requesting location fine");
        }
        if (!addPermissionIfMissing(activity, permissions, COARSE_LOCATION_PERMISSION)) {
            StashLogger.debug(TAG, "requesting location coarse");
        }

        if (permissions.size() > 0)
            activity.requestPermissions(permissions.toArray(new String[permissions.size()]), 993);
    }

    /**
     * The switch cases cover each code that this class uses when requesting, plus 124. Codes with
     * no case are ignored.
     */
    public static void onRequestPermissionsResult(BaseActivity mContext, final int requestCode, final String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case 992:   //on start Location share
                // Needs both the parsed result and a live recheck before startLocationSend runs.
                // The recheck passes false, so it never starts a second request.
                if (handleLocationPermissionResult(requestCode, permissions, grantResults) && checkLocationPermission(mContext, false)) {
                    StashLogger.info(TAG, "doUseMapViewToSendLocation after handlePermissionResult");
                    ComponentUtils.startLocationSend(mContext);
                }
                break;
            case 993:   // onStart Location show on Map
                if (handleLocationPermissionResult(requestCode, permissions, grantResults) && checkLocationPermission(mContext, false)) {
                    StashLogger.info(TAG, "doUseMapViewToSendLocation after handlePermissionResult");
                }
                break;
            case 496:
                handleStoragePermissionResult(mContext, requestCode, permissions, grantResults);
                break;
            case 1984: //on start Audio Recording
                // Seeding the entry as denied means an answer without this permission, such as
                // empty arrays after a cancelled dialog, counts as a denial. It also means get()
                // returns a value rather than null, which would throw when unboxed for the
                // comparison.
                Map<String, Integer> audioResult = new HashMap<>();
                audioResult.put(RECORD_AUDIO_PERMISSION, PackageManager.PERMISSION_DENIED);

                for (int i = 0; i < permissions.length; i++)
                    audioResult.put(permissions[i], grantResults[i]);

                if (audioResult.get(RECORD_AUDIO_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                    // Recording starts only if the live state also confirms the permission.
                    if (hasRecordAudioPermission(mContext))
                        ComponentUtils.recordAudio(mContext);
                } else {
                    StashLogger.debug(TAG, "Some Permission is Denied");
                }
                break;
            case 248: //on start Camera
                // Same seeding as the audio case, for the camera alone.
                Map<String, Integer> cameraResult = new HashMap<>();
                cameraResult.put(CAMERA_PERMISSION, PackageManager.PERMISSION_DENIED);

                for (int i = 0; i < permissions.length; i++)
                    cameraResult.put(permissions[i], grantResults[i]);

                if (cameraResult.get(CAMERA_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                    if (hasCameraPermission(mContext))
                        ComponentUtils.recordUpload(mContext);
                } else {
                    StashLogger.debug(TAG, "Some Permission is Denied");
                }
                break;
            case 249: //on start Camera and Audio
                Map<String, Integer> cameraResult2 = new HashMap<>();
                cameraResult2.put(CAMERA_PERMISSION, PackageManager.PERMISSION_DENIED);
                cameraResult2.put(RECORD_AUDIO_PERMISSION, PackageManager.PERMISSION_DENIED);

                for (int i = 0; i < permissions.length; i++)
                    cameraResult2.put(permissions[i], grantResults[i]);

                // Both permissions must be granted in the result, but only the camera is rechecked
                // live before recordUpload starts.
                if (cameraResult2.get(CAMERA_PERMISSION) == PackageManager.PERMISSION_GRANTED && cameraResult2.get(RECORD_AUDIO_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                    if (hasCameraPermission(mContext))
                        ComponentUtils.recordUpload(mContext);
                } else {
                    StashLogger.debug(TAG, "Some Permission is Denied");
                }
                break;
            // Needs write storage, read storage and camera. When all three are granted nothing
            // further is done; any denial shows a short toast.
            case 124:
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(WRITE_STORAGE_PERMISSION, PackageManager.PERMISSION_DENIED);
                perms.put(READ_STORAGE_PERMISSION, PackageManager.PERMISSION_DENIED);
                perms.put(CAMERA_PERMISSION, PackageManager.PERMISSION_DENIED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for storage and camera
                if (perms.get(WRITE_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(READ_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(CAMERA_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                } else {
                    // Permission Denied
                    Toast.makeText(mContext, "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
        }
    }


    /**
     * Acts only for code 496. Both storage permissions must be granted in the result and confirmed
     * by hasStoragePermissions before the file picker opens.
     */
    private static void handleStoragePermissionResult(Activity mContext, final int requestCode, final String permissions[], final int[] grantResults) {
        if (requestCode == 496) {
            Map<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(WRITE_STORAGE_PERMISSION, PackageManager.PERMISSION_DENIED);
            perms.put(READ_STORAGE_PERMISSION, PackageManager.PERMISSION_DENIED);
            // Fill with results
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }

            // Check for storage
            if (perms.get(WRITE_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED
                    && perms.get(READ_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                if (hasStoragePermissions(mContext)) {
                    ComponentUtils.pickFileForUpload(mContext);
                }
            } else {
                StashLogger.debug(TAG, "Some Permission is Denied");
            }
        }
    }

    /**
     * Returns true only for code 992 when both coarse and fine location are granted in the result;
     * any other code returns false. It reads only the arrays passed in, not the live permission
     * state.
     */
    public static boolean handleLocationPermissionResult(final int requestCode, final String permissions[],
                                                         final int[] grantResults) {
        if (requestCode == 992) {
            Map<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(COARSE_LOCATION_PERMISSION, PackageManager.PERMISSION_DENIED);
            perms.put(FINE_LOCATION_PERMISSION, PackageManager.PERMISSION_DENIED);
            // Fill with results
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);
            // Check for coarse and fine location
            if (perms.get(COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED
                    && perms.get(FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                // All Permissions Granted
                return true;
            } else {
                // Permission Denied
                return false;
            }
        }
        return false;
    }

}
