// Setting up end-to-end encryption: after login without a key pair the app asks for an encryption password,
// makes an RSA-4096 key pair, uploads it with the private key protected by that password and closes the setup.
package de.weldetia.stashcat.encryptionsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import java.security.PrivateKey;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.CryptoActivity;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.results.EndToEndEncryptionSettingController;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GenerateKeyTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /** The keys are stored here, not at the shared stand-in the other tests log in to. */
    private static StandInServer own;

    /**
     * Started once for the class and stopped after its last test; connectOwn points each test's
     * app at it.
     */
    @BeforeClass
    public static void startOwn() throws Exception {
        own = StandInServer.start();
    }

    @AfterClass
    public static void stopOwn() {
        own.stop();
    }

    @Before
    public void connectOwn() throws Exception {
        StandIn.connect(own);
    }

    /** Logs the user (no key pair yet) in; returns the key generation screen the app then opens. */
    private static Activity keySetup(JSONObject user) throws Exception {
        // After login the next started activity must be CryptoActivity opened on
        // GenerateKeyFragment, otherwise the test fails here.
        StandIn.logIn(user);
        Activity setup = StandIn.next();
        assertTrue(setup instanceof CryptoActivity);
        assertEquals(GenerateKeyFragment.class, setup.getIntent().getSerializableExtra("targetFragment"));
        return setup;
    }

    /**
     * Fills the password field and its repeat without pressing any button.
     */
    private static void enter(Activity setup, String password, String repeat) {
        ((EditText) setup.findViewById(R.id.et_input)).setText(password);
        ((EditText) setup.findViewById(R.id.et_input_repeat)).setText(repeat);
    }

    @Test
    public void newKeyPairIsUploadedProtectedWithTheEncryptionPassword() throws Exception {
        JSONObject user = StandIn.user(2);
        Activity setup = keySetup(user);
        // The screen shows the first-time generation text, and isEncryptionDisabled reports false
        // before any key exists.
        assertTrue(StandIn.texts(setup).contains(setup.getString(R.string.encryption_generate_first)));
        assertFalse(EndToEndEncryptionSettingController.isEncryptionDisabled());

        enter(setup, "lantern-keel-508", "lantern-keel-508");
        // With matching fields the button is enabled, and pressing it must generate the pair,
        // upload it and finish the screen.
        assertTrue(setup.findViewById(R.id.button_positive).isEnabled());
        setup.findViewById(R.id.button_positive).performClick();
        assertTrue(StandIn.waitFor(setup::isFinishing));

        // Afterwards the app holds a private key and isEncryptionDisabled reports true.
        PrivateKey key = App.getAppComponent().getAuthSettings().getPrivateKey();
        assertTrue(key != null && EndToEndEncryptionSettingController.isEncryptionDisabled());
        try (OtherDevice other = new OtherDevice(user)) {
            // Another device fetches the stored keys. private_key is itself a JSON string whose
            // private field is a PEM; it must open with the encryption password and equal the
            // app's key, and the public PEM must equal the app's public key.
            JSONObject stored = other.post("/security/get_private_key").getJSONObject("keys");
            String pem = new JSONObject(stored.getString("private_key")).getString("private");
            assertEquals(key, CryptoUtils.importKeyFromPem(pem, CryptoUtils.keyTypes.privateKey, "lantern-keel-508"));
            assertEquals(App.getAppComponent().getAuthSettings().getPublicKey(),
                    CryptoUtils.importKeyFromPem(stored.getString("public_key"), CryptoUtils.keyTypes.publicKey));
        }
    }

    @Test
    public void loginPasswordAsEncryptionPasswordIsRefused() throws Exception {
        JSONObject user = StandIn.user(1);
        Activity setup = keySetup(user);
        // The login password typed twice passes the repeat check but must be refused with a
        // dialog.
        enter(setup, user.getString("password"), user.getString("password"));
        setup.findViewById(R.id.button_positive).performClick();

        assertTrue(StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(setup.getString(R.string.encryption_password_must_be_different), shadowOf(dialog).getMessage().toString());
        // The screen stays open with the button enabled for another try, and the server holds no
        // keys for the user.
        assertFalse(setup.isFinishing());
        assertTrue(setup.findViewById(R.id.button_positive).isEnabled());
        try (OtherDevice other = new OtherDevice(user)) {
            assertFalse(other.post("/security/get_private_key").has("keys"));
        }
    }

    @Test
    public void differentRepeatIsRefusedOnTheScreen() throws Exception {
        Activity setup = keySetup(StandIn.user(0));
        // The two entries differ by one character.
        enter(setup, "lantern-keel-508", "lantern-keel-509");
        setup.findViewById(R.id.button_positive).performClick();
        EditText repeat = setup.findViewById(R.id.et_input_repeat);
        // The mismatch shows as an error on the repeat field, and the screen never enters its
        // loading state.
        assertEquals(setup.getString(R.string.error_passwords_do_not_match), String.valueOf(repeat.getError()));
        assertFalse(((CryptoActivity) setup).isLoading());
    }
}
