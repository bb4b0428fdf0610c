/*
 * Requires location permission when the company demands it. checkGps tests the permission without
 * asking. When it is missing, a non-cancelable dialog is shown unless another setting dialog
 * blocks, and its Continue button repeats the check. A static flag records for the global gate
 * that the dialog is up.
 */
package de.weldetia.stashcat.results;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.SystemPermissionUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * GPSController
 */

public class GpsSettingController extends BaseSettingController {
    private static final String TAG = "GPSSettingController";
    private static boolean dialogShown = false;

    public GpsSettingController(Activity activity) {
        super(activity);
    }

    public boolean checkGps() {
        // Without an activity the check fails with no dialog.
        if (activity != null) {
            if (SystemPermissionUtils.checkLocationPermissionForMap(activity, false)) {
                return true;
            } else {
                showGpsDialog();
                return false;
            }
        }
        return false;
    }

    private void showGpsDialog() {
        // While blocked, no dialog appears, yet checkGps still returns false.
        if (GlobalSettingsController.isAnySettingBlocking()) {
            return;
        }

        // Set before the UI-thread post so checks running meanwhile already see it; only
        // setDialogShown clears it again.
        dialogShown = true;
        GpsSettingController self = this;
        ViewUtils.runOnUiThreadSafely(activity, () -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
            builder.setView(createView(R.drawable.ic_location, R.string.title_location, R.string.note_location));
            // The button repeats the permission check, this time with its flag set to true.
            builder.setPositiveButton(activity.getString(R.string.string_continue),
                    (dialog, which) -> SystemPermissionUtils.checkLocationPermissionForMap(self.activity, true));

            builder.setCancelable(false); //verhindert das dialog geschlossen wird
            builder.show();
        });
        StashLogger.info(TAG, "GPS Dialog wird angezeigt");
    }

    public static boolean getDialogShown() {
        return dialogShown;
    }

    public static void setDialogShown(boolean show) {
        dialogShown = show;
    }
}
