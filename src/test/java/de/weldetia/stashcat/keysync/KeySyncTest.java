// Approving another device of the same user: its key sync request arrives on the push socket when it logs in,
// the user allows it, and the private key goes to the new device protected with the code shown.
package de.weldetia.stashcat.keysync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.KeySyncRequestedActivity;
import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.events.SocketEvents;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import server.StandInServer;

/**
 * Exercises key sync against a second StandInServer that is started once for the class and
 * connected before every test. logInWithKeys stores a key pair there through an OtherDevice and
 * waits until the app has unlocked it with the login password. A new OtherDevice for the same user
 * then triggers a request that the app shows as KeySyncRequestedActivity. The test listens on that
 * device's socket for what the app sends back. The last test injects the request from the server
 * while the app cannot decrypt its key, and reads DataHolder's private queue by reflection to see
 * the request held and then dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class KeySyncTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /** The keys are stored here, not at the shared stand-in the other tests log in to. */
    private static StandInServer own;

    @BeforeClass
    public static void startOwn() throws Exception {
        // Started once per class and stopped in AfterClass, so every test shares this server and
        // its stored keys.
        own = StandInServer.start();
    }

    @AfterClass
    public static void stopOwn() {
        own.stop();
    }

    @Before
    public void connectOwn() throws Exception {
        // Runs before each test, so all calls in the test reach own rather than the default
        // server.
        StandIn.connect(own);
    }

    /** Logs the user in on the app with a key pair at the server that the login password unlocks; returns the pair. */
    private static KeyPair logInWithKeys(JSONObject user) throws Exception {
        KeyPair keys;
        // The setup device is closed before the app logs in. After that, only the app and the
        // device opened later in each test are connected.
        try (OtherDevice setup = new OtherDevice(user)) {
            keys = setup.storeKeyPair(user.getString("password"));
        }
        StandIn.logIn(user);
        // Equality with the stored private key proves that the app decrypted exactly that key with
        // the login password.
        assertTrue(StandIn.waitFor(() -> keys.getPrivate().equals(App.getAppComponent().getAuthSettings().getPrivateKey())));
        return keys;
    }

    @Test
    public void allowedRequestSendsTheKeyProtectedWithTheShownCode() throws Exception {
        JSONObject user = StandIn.user(0);
        KeyPair keys = logInWithKeys(user);
        try (OtherDevice newDevice = new OtherDevice(user)) {
            // The listener is registered before the request screen is handled, so the payload
            // cannot be sent before anyone listens.
            BlockingQueue<Object[]> received = newDevice.listen("key_sync_payload");
            Activity request = StandIn.next();
            assertTrue(request instanceof KeySyncRequestedActivity);
            assertTrue(StandIn.texts(request).contains("A device at 127.0.0.1 asks for your keys."));

            // The first positive click allows the request and replaces the prompt with the code
            // view.
            request.findViewById(R.id.button_positive).performClick();
            assertTrue(StandIn.waitFor(() -> request.findViewById(R.id.tv_code) != null));
            String code = ((TextView) request.findViewById(R.id.tv_code)).getText().toString();
            assertEquals(6, code.length());
            Object[] payload = received.poll(20, TimeUnit.SECONDS);
            String pem = ((JSONObject) payload[1]).getJSONObject("payload").getString("encrypted_private_key");
            // The PEM opens with the shown code as passphrase and yields the original key, so the
            // key was sent protected by that code.
            assertEquals(keys.getPrivate(), CryptoUtils.importKeyFromPem(pem, CryptoUtils.keyTypes.privateKey, code));

            // The second click on the same button no longer allows anything; it closes the screen.
            request.findViewById(R.id.button_positive).performClick();
            assertTrue(request.isFinishing());
        }
    }

    @Test
    public void deniedRequestSendsAbortAndNoKey() throws Exception {
        JSONObject user = StandIn.user(1);
        logInWithKeys(user);
        try (OtherDevice newDevice = new OtherDevice(user)) {
            // Both event names are listened to, so a key payload sent after a denial would also be
            // caught.
            BlockingQueue<Object[]> received = newDevice.listen("key_sync_payload", "key_sync_abort");
            Activity request = StandIn.next();
            request.findViewById(R.id.button_negative).performClick();
            assertTrue(request.isFinishing());
            Object[] event = received.poll(20, TimeUnit.SECONDS);
            assertEquals("key_sync_abort", event[0]);
            // One quiet second after the abort shows that nothing else, such as a payload,
            // followed it.
            assertNull(received.poll(1, TimeUnit.SECONDS));
        }
    }

    @Test
    public void requestWaitsWhileNoPrivateKeyIsLoadedAndGoesOnAbort() throws Exception {
        JSONObject user = StandIn.user(2);
        try (OtherDevice setup = new OtherDevice(user)) {
            // Here the key is stored under a password that differs from the login password. The
            // app therefore cannot unlock it at login and reports isNeedsToDecryptPrivateKey
            // instead.
            setup.storeKeyPair("not-the-login-password");
        }
        StandIn.logIn(user);
        assertTrue(StandIn.waitFor(() -> App.getAppComponent().getAuthSettings().isNeedsToDecryptPrivateKey()));
        JSONObject request = new JSONObject().put("device_id", "new-device").put("ip_address", "203.0.113.5")
                .put("timestamp", 1700000000L).put("location", new JSONObject());
        // same is a new object. held.contains(same) can only succeed if KeySyncAbort equality goes
        // by the device id and timestamp, which are the values the request carries.
        SocketEvents.KeySyncAbort same = new SocketEvents.KeySyncAbort("new-device", 1700000000L);
        // The queue is private, so it is made accessible and read from the singleton instance.
        Field field = DataHolder.class.getDeclaredField("unhandledRequests");
        field.setAccessible(true);
        Queue<?> held = (Queue<?>) field.get(DataHolder.INSTANCE);   // outlives the test, as the app's process would

        // The server emits straight to the user's sockets, with no second device logging in.
        own.emit(user.getLong("id"), "key_sync_request", request);
        assertTrue(StandIn.waitFor(() -> held.contains(same)));
        // A held request starts no activity, so the request screen must not appear.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // the new device gives up: its held request is dropped
        own.emit(user.getLong("id"), "key_sync_abort", request);
        assertTrue(StandIn.waitFor(() -> !held.contains(same)));
    }
}
