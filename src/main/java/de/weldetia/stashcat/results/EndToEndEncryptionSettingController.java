/*
 * Works out which end-to-end key step the user still needs and starts it. handleEncryption returns
 * true and calls onFinish when nothing is needed. It returns false when key generation or
 * conversion opens the crypto screen, or when the private key still has to be decrypted. Its
 * static helpers let notification and global checks ask whether key steps are pending and whether
 * the crypto screen is showing.
 */
package de.weldetia.stashcat.results;

import android.app.Activity;

import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.CryptoActivity;
import de.weldetia.stashcat.encryptionsetup.GenerateKeyFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat.settings2.UserInformation;
import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * EndToEndEncryptionController
 */

public class EndToEndEncryptionSettingController extends BaseSettingController {
    private final static String TAG = "EndToEndEncryptionSettingController";

    private EndToEndEncryptionControllerListener listener;

    public EndToEndEncryptionSettingController(Activity activity) {
        super(activity);
    }

    public boolean handleEncryption() {
        SettingsManager def = App.getAppComponent();

        // When the user is logged out, or encryption is switched off in the appearance settings,
        // there is nothing to set up, so it finishes right away.
        if (!def.getLoginSettings().isLoggedIn()) {
            notifyFinished();
            return true;
        } else if (!def.getAppearanceSettings().isEncryptionEnabled()) {
            notifyFinished();
            return true;
        }

        UserInformation authSettings = def.getAuthSettings();
        // Pending generation or conversion opens the key dialog, while pending decryption only
        // runs the global blocking check; both return false without calling onFinish.
        if (authSettings.isNeedsToGenerateKeyPair() || authSettings.isNeedsToConvertKeyPair()) {
            showKeyGenerationDialog();
            return false;
        } else if (authSettings.isNeedsToDecryptPrivateKey()) {
            checkGlobalSettings();
            return false;
        } else {
            notifyFinished();
            return true;
        }
    }

    /**
     * True only when none of the three pending key steps is set; notification decisions start from
     * this value.
     */
    public static boolean isEncryptionDisabled() {
        UserInformation authSettings = App.getAppComponent().getAuthSettings();
        return !(authSettings.isNeedsToGenerateKeyPair() ||
                authSettings.isNeedsToDecryptPrivateKey() ||
                authSettings.isNeedsToConvertKeyPair());
    }

    public static boolean isCryptoActivityShown() {
        //noinspection SimplifiableIfStatement
        if (App.getCurrentActivity() instanceof CryptoActivity) {
            return true;
        }
        return false;
    }


    private void checkGlobalSettings() {
        GlobalSettingsController.isAnySettingBlocking();
    }

    private void showKeyGenerationDialog() {
        // Skipped while another setting dialog, the crypto screen or the app lock is showing.
        if (GlobalSettingsController.isAnySettingBlocking()) {
            return;
        }

        ((BaseActivity) App.getCurrentActivity()).startActivityForResultWithExtras(CryptoActivity.class, GenerateKeyFragment.newInstanceWithoutReturn(), 2601);
        StashLogger.info(TAG, "Key-Generation Dialog wird angezeigt");
    }

    public void notifyFinished() {
        // Without a listener, finishing is silent.
        if (listener != null) listener.onFinish();
    }

    public EndToEndEncryptionSettingController setListener(EndToEndEncryptionControllerListener listener) {
        this.listener = listener;
        return this;
    }

    public interface EndToEndEncryptionControllerListener {
        void onFinish();
    }
}
