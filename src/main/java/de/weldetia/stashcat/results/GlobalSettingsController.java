/*
 * Applies company policy settings as soon as it is constructed. It first runs the end-to-end key
 * check on the current activity. Then, for a logged-in user with a company, it checks the required
 * GPS and PIN settings and reports the result to the listener. It also purges data past the
 * retention dates and turns the data receiver on or off. The static isAnySettingBlocking gate, fed
 * by the GPS, PIN and crypto controllers and the app lock, keeps their dialogs from stacking.
 */
package de.weldetia.stashcat.results;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.controllers.DataReceiverController;
import de.weldetia.stashcat.database.FileDao2;
import de.weldetia.stashcat.database.MessageDatabase;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.CompanySettingsPreferences;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat_api.model.enums.SettingState;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.Date;

/**
 * GlobalAndCompanySettingController
 */

public class GlobalSettingsController {
    private static final String TAG = "GlobalAndCompanySettingController";

    private SettingHandleListener listener;

    private SettingsManager appSettings;
    /**
     * Static, so it is shared across instances; it is set true when the company checks start and
     * false again once both checks pass.
     */
    private static Boolean settingsChecked = false;

    /**
     * Manages the Controller
     */
    private EndToEndEncryptionSettingController endToEndController;
    private GpsSettingController gpsController;
    private PinSettingController pinController;

    /**
     * Each setting controller reads this shared gate before showing a dialog, so no new dialog is
     * stacked over a GPS or PIN dialog, the crypto screen or the lock.
     */
    static boolean isAnySettingBlocking() {
        return GpsSettingController.getDialogShown() || PinSettingController.getDialogShown() || EndToEndEncryptionSettingController.isCryptoActivityShown() || App.isLocked();
    }

    public static void setSettingsChecked(Boolean settingsChecked) {
        GlobalSettingsController.settingsChecked = settingsChecked;
    }

    public GlobalSettingsController(SettingHandleListener listener) {
        this.listener = listener;
        this.appSettings = App.getAppComponent();
        applyCompanySettings();
    }

    private void applyCompanySettings() {
        StashLogger.debug(TAG, "progressCompanySettings");
        Activity activity = App.getCurrentActivity();

        // The encryption controller is registered as a BaseActivity's result listener and starts
        // the key screen from there; it runs before, and independently of, the company checks.
        if (activity != null && activity instanceof BaseActivity) {
            endToEndController = new EndToEndEncryptionSettingController(App.getCurrentActivity());
            ((BaseActivity) activity).setResultListener(endToEndController);
            endToEndController.handleEncryption();
        }

        // Both default to passed, so a setting that is not REQUIRED never fails the check;
        // location OFF with PIN REQUIRED and enabled, for example, reports valid.
        boolean gpsCheckPassed = true;
        boolean pinCheckPassed = true;
        CompanySettingsPreferences companySettings = appSettings.getCompanyPolicySettings();
        // A company id of -1, like being logged out, skips every policy below, and no listener
        // callback is made.
        if (appSettings.getLoginSettings().isLoggedIn() && companySettings.getCompanyId() != -1) {
            settingsChecked = true;
            Context appCompat = App.getAppContext();


            SettingState sendLocation = companySettings.getSendLocation();
            switch (sendLocation) {
                case REQUIRED: {
                    gpsController = new GpsSettingController(App.getCurrentActivity());
                    gpsCheckPassed = gpsController.checkGps();
                    break;
                }
            }

            SettingState isPinEnabled = companySettings.getPinEnabled();
            switch (isPinEnabled) {
                case REQUIRED: {
                    pinController = new PinSettingController(App.getCurrentActivity());
                    pinCheckPassed = pinController.checkPin();
                    break;
                }
                case OFF: {
                    // With the PIN policy OFF, the local PIN setting is cleared.
                    appSettings.getPrivacySettings().setPinEnabled(false);
                    break;
                }
            }

            StashLogger.info(TAG, "GPS Check: %b - PIN Check: %b", gpsCheckPassed, pinCheckPassed);
            if (gpsCheckPassed && pinCheckPassed) {
                if (listener != null) listener.onSettingsValid();
                settingsChecked = false; // Checkings can be done again
            } else {
                if (listener != null) listener.onSettingsInvalid();
            }

            SettingState isDeviceEncryptionEnabled = companySettings.getDeviceEncryption();
            switch (isDeviceEncryptionEnabled) {
                case OFF:
                    break;
                case REQUIRED:
                    break;
            }

            // A positive retention value triggers a background purge of everything before the
            // derived date.
            if (companySettings.getDeleteDataAfter() > 0) {
                cleanupOldData(appCompat, companySettings.getDeleteDataAfterDate());
            }

            if (companySettings.getDeleteMarkedDataAfter() > 0) {
                // Tagged messages before their own date are deleted on the calling thread.
                new MessageDatabase(appCompat).deleteMessagesWithTags(companySettings.getDeleteMarkedDataAfterDate());
            }

            if (companySettings.getFileImport()) {
                new DataReceiverController(appCompat).enableReceiver();
            } else {
                new DataReceiverController(appCompat).disableReceiver();
            }

        } else {
            StashLogger.error(TAG, "Company Settings null");
        }
    }

    private void cleanupOldData(Context context, Date after) {
        // This runs on the shared AsyncTask pool, so the constructor does not wait. Untagged
        // messages go first, then file rows uploaded before the date, and then the downloaded
        // files those rows returned.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            new MessageDatabase(context).deleteMessagesWithoutTags(after);
            FileDao2 fileDao = new FileDao2(context);
            FileUtils.deleteDownloadedFiles(fileDao.deleteFilesBeforeUploadTime(after));
        });
    }


    /**
     * Re-applies the preview height on each controller that was created; controllers never created
     * are skipped.
     */
    public void dismissDialogs() {
        if (gpsController != null) {
            gpsController.adjustDialogHeight();
        }

        if (pinController != null) {
            pinController.adjustDialogHeight();
        }

        if (endToEndController != null) {
            endToEndController.adjustDialogHeight();
        }
    }

    public interface SettingHandleListener {
        void onSettingsValid();

        void onSettingsInvalid();
    }
}
