// Account security from Preferences > Account: change the login password, change the encryption password,
// delete the account; each screen re-checks the password at the server first.
package de.weldetia.stashcat.credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.StartActivity;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.DeviceDebug.class)
public class AccountSecurityTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /** A stand-in of this class whose company allows self deletion; passwords, keys and accounts change here only. */
    private static StandInServer own;

    @BeforeClass
    public static void startOwn() throws Exception {
        // The seed file is read and self deletion is switched on for the first company. The result
        // is written to a temp file, from which the server starts.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        seed.getJSONArray("companies").getJSONObject(0).getJSONObject("settings").put("self_deletion", true);
        Path file = Files.createTempFile("seed-self-deletion", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        own = StandInServer.start(file);
    }

    @AfterClass
    public static void stopOwn() {
        own.stop();
    }

    /** Gives the user a key pair the login password unlocks, so the app asks for no key set-up after the login. */
    static KeyPair unlockableKeys(JSONObject user) throws Exception {
        try (OtherDevice other = new OtherDevice(user)) {
            return other.storeKeyPair(user.getString("password"));
        }
    }

    /** Logs the user in and opens Preferences > Account; returns the screen. */
    static Activity accountScreen(JSONObject user) throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(user);
        main.showPreferences();
        // Preferences and the account screen share one activity; the active devices row appearing
        // shows that the account view has loaded.
        Activity preferences = StandIn.next();
        preferences.findViewById(R.id.ll_account).performClick();
        assertTrue(StandIn.waitFor(() -> preferences.findViewById(R.id.ll_active_devices) != null));
        return preferences;
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Reads the R.id.text view inside the latest toast's own view, so it only works for toasts
     * built with such a view.
     */
    static String toast() {
        return String.valueOf(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText());
    }

    /**
     * Waits for any alert dialog and returns the latest one; an older dialog would also satisfy
     * the wait.
     */
    static AlertDialog dialog() {
        assertTrue(StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void changedLoginPasswordIsTheOneThatLogsIn() throws Exception {
        // A password change must run against this class's own server, so the shared seed stays
        // unchanged.
        StandIn.connect(own);
        JSONObject user = StandIn.user(1);
        unlockableKeys(user);
        Activity account = accountScreen(user);
        account.findViewById(R.id.ll_password).performClick();
        // The wait's result is not asserted; if the field never appears, the following type call
        // fails instead.
        StandIn.waitFor(() -> account.findViewById(R.id.et_actual_password) != null);
        type(account, R.id.et_actual_password, user.getString("password"));
        type(account, R.id.et_new_password, "mooring-line-77");
        type(account, R.id.et_new_password_repeat, "mooring-line-77");
        account.findViewById(R.id.button_change_password).performClick();

        // The password row reappearing shows the screen has gone back to the account list.
        assertTrue(StandIn.waitFor(() -> account.findViewById(R.id.ll_password) != null));
        assertEquals(account.getString(R.string.toast_pw_success), toast());
        // A copy of the user with the new password logs in on a fresh device, and the device is
        // closed at once. The old password must then be refused with an IllegalStateException that
        // mentions auth_failed.
        JSONObject changed = new JSONObject(user.toString()).put("password", "mooring-line-77");
        new OtherDevice(changed).close();
        try {
            new OtherDevice(user);
            // Reached only if the old password still logs in.
            throw new AssertionError("the old password still logs in");
        } catch (IllegalStateException refused) {
            assertTrue(refused.getMessage().contains("auth_failed"));
        }
    }

    @Test
    public void wrongCurrentPasswordShowsTheServerMessage() throws Exception {
        StandIn.connect(own);
        unlockableKeys(StandIn.user(0));
        Activity account = accountScreen(StandIn.user(0));
        account.findViewById(R.id.ll_password).performClick();
        StandIn.waitFor(() -> account.findViewById(R.id.et_actual_password) != null);
        type(account, R.id.et_actual_password, "not-my-password");
        type(account, R.id.et_new_password, "mooring-line-77");
        type(account, R.id.et_new_password_repeat, "mooring-line-77");
        account.findViewById(R.id.button_change_password).performClick();

        // A wrong current password shows the server's wrong-credentials text in a dialog, and the
        // change button stays usable.
        assertEquals(account.getString(R.string.server_message_login_wrong_credentials), shadowOf(dialog()).getMessage().toString());
        assertTrue(account.findViewById(R.id.button_change_password).isEnabled());
    }

    @Test
    public void newEncryptionPasswordProtectsTheStoredKey() throws Exception {
        StandIn.connect(own);
        JSONObject user = StandIn.user(0);
        KeyPair keys = unlockableKeys(user);
        Activity account = accountScreen(user);
        // The wait ensures the app has unlocked the stored key before the encryption password
        // changes.
        assertTrue(StandIn.waitFor(() -> keys.getPrivate().equals(App.getAppComponent().getAuthSettings().getPrivateKey())));
        account.findViewById(R.id.ll_encryption).performClick();
        StandIn.waitFor(() -> account.findViewById(R.id.et_password_repeat) != null);
        type(account, R.id.et_password, "bilge-pump-3141");
        type(account, R.id.et_password_repeat, "bilge-pump-3141");
        account.findViewById(R.id.button_change_password).performClick();

        assertTrue(StandIn.waitFor(() -> account.findViewById(R.id.ll_encryption) != null));
        assertEquals(account.getString(R.string.password_changed_success), toast());
        try (OtherDevice other = new OtherDevice(user)) {
            // The server stores the private key as a JSON string whose "private" field is a PEM.
            // Importing it with the new password must give back the original key, so the key was
            // re-protected rather than replaced.
            JSONObject stored = other.post("/security/get_private_key").getJSONObject("keys");
            String pem = new JSONObject(stored.getString("private_key")).getString("private");
            assertEquals(keys.getPrivate(), CryptoUtils.importKeyFromPem(pem, CryptoUtils.keyTypes.privateKey, "bilge-pump-3141"));
        }
    }

    @Test
    public void deletedAccountIsLoggedOutAndCannotLogInAgain() throws Exception {
        StandIn.connect(own);
        JSONObject user = StandIn.user(2);
        unlockableKeys(user);
        Activity account = accountScreen(user);
        // The delete row shows because this server's company allows self deletion.
        assertEquals(View.VISIBLE, account.findViewById(R.id.ll_delete_account).getVisibility());
        account.findViewById(R.id.ll_delete_account).performClick();
        StandIn.waitFor(() -> account.findViewById(R.id.button_check) != null);
        type(account, R.id.et_password, user.getString("password"));
        // The password is checked at the server first; only then does the confirmation dialog
        // appear.
        account.findViewById(R.id.button_check).performClick();
        AlertDialog confirm = dialog();
        assertEquals(account.getString(R.string.delete_account_dialog_description), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After deletion the app restarts at StartActivity with no connection id, and the account
        // can no longer log in.
        assertTrue(StandIn.next() instanceof StartActivity);
        assertFalse(App.getAppComponent().getLoginSettings().hasConnectionId());
        try {
            new OtherDevice(user);
            throw new AssertionError("the deleted account still logs in");
        } catch (IllegalStateException refused) {
            assertTrue(refused.getMessage().contains("auth_failed"));
        }
    }

    @Test
    public void deleteRowIsHiddenWhereTheCompanyForbidsSelfDeletion() throws Exception {
        // No StandIn.connect(own) here, so the company's self deletion stays off; the delete row
        // is gone while the encryption row shows the screen loaded.
        Activity account = accountScreen(StandIn.user(1));
        assertEquals(View.GONE, account.findViewById(R.id.ll_delete_account).getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.ll_encryption).getVisibility());
    }
}
