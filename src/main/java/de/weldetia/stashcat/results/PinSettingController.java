/*
 * Requires the PIN lock to be enabled in the privacy settings. When it is off, checkPin shows a
 * non-cancelable dialog unless another setting dialog blocks. The dialog's Continue button opens
 * UnLockActivity for a result and clears the static shown flag read by the global gate.
 */
package de.weldetia.stashcat.results;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.UnLockActivity;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.PrivacySettings;
import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * PINSettingController
 */

public class PinSettingController extends BaseSettingController {
    private final static String TAG = "PinDialogSettingController";
    private static boolean dialogShown = false;

    public PinSettingController(Activity activity) {
        super(activity);
        // checkPin runs here and GlobalSettingsController calls it again. Once the first call has
        // shown the dialog, dialogShown makes the second call return before showing another.
        checkPin();
    }

    public boolean checkPin() {
        if (activity != null) {
            PrivacySettings privacySettings = App.getAppComponent().getPrivacySettings();
            // When the PIN is off in the privacy settings, the user is asked for one and the check
            // reports false.
            if (!privacySettings.getPinEnabled()) {
                showPinDialog();
                return false;
            } else {
                privacySettings.setPinEnabled(true);
                return true;
            }
        }
        return false;
    }

    private void showPinDialog() {
        if (GlobalSettingsController.isAnySettingBlocking()) {
            return;
        }

        // Raised before the dialog is posted and lowered when Continue is pressed, so other
        // controllers stay blocked in between.
        dialogShown = true;
        PinSettingController self = this;
        ViewUtils.runOnUiThreadSafely(activity, () -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
            builder.setView(createView(R.drawable.ic_device_pin, R.string.title_pin, R.string.note_pin));
            builder.setPositiveButton(activity.getString(R.string.string_continue),
                    (dialog, which) -> {
                        UnLockActivity.withToolbar = true;
                        Intent intent = new Intent(self.activity, UnLockActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        self.activity.startActivityForResult(intent, 789);
                        dialogShown = false;
                    });

            builder.setCancelable(false); //verhindert das dialog geschlossen wird
            builder.show();
        });
        StashLogger.info(TAG, "PIN Dialog wird angezeigt");
    }

    public static boolean getDialogShown() {
        return dialogShown;
    }
}
