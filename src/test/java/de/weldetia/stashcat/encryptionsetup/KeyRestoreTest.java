// On a new device the app fetches the user's private key after login and unlocks it with the stored passphrase
// (the login password).
package de.weldetia.stashcat.encryptionsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.security.KeyPair;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.UserInformation;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KeyRestoreTest {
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

    /**
     * Another device uploads a key pair protected by the passphrase and returns it; its session
     * closes with the try.
     */
    private static KeyPair storeKeys(JSONObject user, String passphrase) throws Exception {
        try (OtherDevice other = new OtherDevice(user)) {
            return other.storeKeyPair(passphrase);
        }
    }

    @Test
    public void keyProtectedWithTheLoginPasswordIsRestoredAtLogin() throws Exception {
        JSONObject user = StandIn.user(0);
        // Protected with the login password, so the app can unlock the key without asking.
        KeyPair keys = storeKeys(user, user.getString("password"));
        StandIn.logIn(user);
        UserInformation info = App.getAppComponent().getAuthSettings();
        // The private key must arrive, the public key must match, and neither the generate flag
        // nor the decrypt flag may be set.
        assertTrue(StandIn.waitFor(() -> keys.getPrivate().equals(info.getPrivateKey())));
        assertEquals(keys.getPublic(), info.getPublicKey());
        assertFalse(info.isNeedsToGenerateKeyPair() || info.isNeedsToDecryptPrivateKey());
        // Waits one second whatever the result, then checks that no activity was started, so no
        // key setup screen opened.
        long until = System.currentTimeMillis() + 1000;
        StandIn.waitFor(() -> System.currentTimeMillis() > until);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void keyProtectedWithAnotherPasswordStaysLockedUntilDecrypted() throws Exception {
        JSONObject user = StandIn.user(1);
        // A passphrase other than the login password leaves the app unable to unlock the key by
        // itself.
        KeyPair keys = storeKeys(user, "a-separate-key-password");
        StandIn.logIn(user);
        UserInformation info = App.getAppComponent().getAuthSettings();
        // The app flags that the key needs decrypting; it holds the public key but no private key,
        // and does not ask for a new pair.
        assertTrue(StandIn.waitFor(info::isNeedsToDecryptPrivateKey));
        assertNull(info.getPrivateKey());
        assertEquals(keys.getPublic(), info.getPublicKey());
        assertFalse(info.isNeedsToGenerateKeyPair());
    }
}
