// Opening a chat whose encryption can be upgraded gives it a new AES content key, wrapped for every member with
// the member's public key; a chat key the user cannot decrypt offers a reset of the content key, after which the next
// open hands out a new key the same way.
package de.weldetia.stashcat.encryptionsetup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.PrivateKey;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.chat.ChatSteps;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatEncryptionUpgradeTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /** Chats are encrypted here, not at the shared stand-in the other tests use. */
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
     * Another device of the user stores a new key pair protected by the login password and returns
     * it; the try closes that device's session afterwards.
     */
    private static KeyPair keys(JSONObject user) throws Exception {
        try (OtherDevice other = new OtherDevice(user)) {
            return other.storeKeyPair(user.getString("password"));
        }
    }

    /** Logs the user in (key restored); returns the main screen. */
    private static MainActivity logIn(JSONObject user, KeyPair keys) throws Exception {
        // Waits until the app holds the same private key that keys() stored, so later steps can
        // decrypt the chat's key.
        MainActivity main = (MainActivity) StandIn.logIn(user);
        assertTrue(StandIn.waitFor(() -> keys.getPrivate().equals(App.getAppComponent().getAuthSettings().getPrivateKey())));
        return main;
    }

    /** The conversation's content key as the server holds it for the user, decrypted with the user's private key. */
    private static byte[] contentKey(JSONObject user, long conversation, PrivateKey key) throws Exception {
        // Reads the conversation as another device of the user sees it. Returns null while it is
        // unencrypted or its key is empty; otherwise it Base64-decodes the wrapped key and
        // RSA-decrypts it with the given private key.
        try (OtherDevice other = new OtherDevice(user)) {
            JSONObject c = other.post("/message/conversation", "conversation_id", Long.toString(conversation)).getJSONObject("conversation");
            if (!c.getBoolean("encrypted") || c.getString("key").isEmpty()) return null;
            return CryptoUtils.decryptRsa(Base64.getDecoder().decode(c.getString("key")), key);
        }
    }

    /** Waits until the conversation's content key reaches the user at the server; returns it, decrypted. */
    private static byte[] awaitContentKey(JSONObject user, long conversation, PrivateKey key) {
        // One-element array so the lambda can hand the key out; checked exceptions from contentKey
        // are rethrown unchecked so they can leave the lambda.
        byte[][] found = {null};
        assertTrue(StandIn.waitFor(() -> {
            try {
                return (found[0] = contentKey(user, conversation, key)) != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        return found[0];
    }

    @Test
    public void openedConversationGetsAKeyForEveryMember() throws Exception {
        JSONObject mara = StandIn.user(0), otto = StandIn.user(1);
        KeyPair maraKeys = keys(mara), ottoKeys = keys(otto);
        // Opening the chat with Otto as Mara is what starts the upgrade of conversation 1.
        ChatSteps.openConversation(logIn(mara, maraKeys), "Otto Brenner");

        byte[] key = awaitContentKey(mara, 1, maraKeys.getPrivate());
        // 32 bytes, the length of an AES-256 key.
        assertEquals(32, key.length);
        // Otto unwraps the same bytes with his own private key, so the key was wrapped for both
        // members.
        assertArrayEquals(key, contentKey(otto, 1, ottoKeys.getPrivate()));
    }

    @Test
    public void undecryptableChatKeyOffersAResetOfTheContentKey() throws Exception {
        JSONObject mara = StandIn.user(0), otto = StandIn.user(1), ines = StandIn.user(2);
        KeyPair maraKeys = keys(mara), ottoKeys = keys(otto), inesKeys = keys(ines);
        // A throwaway RSA pair whose private half is never kept: Mara's copy of the content key is
        // wrapped with it, so her app cannot decrypt it.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        PublicKey lost = generator.generateKeyPair().getPublic();
        // The content bytes are never read back, since only Otto's wrap of them can be opened.
        byte[] content = new byte[32];
        // Ines gets no entry here, and Otto's entry uses his real public key.
        JSONArray users = new JSONArray()
                .put(new JSONObject().put("id", mara.getLong("id")).put("key", wrap(content, lost)))
                .put(new JSONObject().put("id", otto.getLong("id")).put("key", wrap(content, ottoKeys.getPublic())));
        try (OtherDevice ottoDevice = new OtherDevice(otto)) {
            // Sets these keys on conversation 2 from Otto's side before Mara logs in.
            ottoDevice.post("/message/upgradeConversationEncryption", "conversation_id", "2", "users", users.toString());
        }
        MainActivity main = logIn(mara, maraKeys);
        TopBarActivity chat = ChatSteps.openConversation(main, "Ines, Otto");

        // The app should answer the undecryptable key with the reset dialog, whose text must be
        // intro_chat_reset_contentkey.
        assertTrue(StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.intro_chat_reset_contentkey),
                shadowOf(dialog).getMessage().toString());
        // Confirming the reset clears the key: contentKey then returns null for Otto, meaning the
        // conversation is unencrypted or its key is empty.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.waitFor(() -> {
            try {
                return contentKey(otto, 2, ottoKeys.getPrivate()) == null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));

        // Closing and reopening the chat makes the app hand out a new content key.
        chat.finish();
        TopBarActivity reopened = ChatSteps.openConversation(main, "Ines, Otto");
        byte[] key = awaitContentKey(mara, 2, maraKeys.getPrivate());
        // The new key reaches all three members, including Ines, who had no entry before.
        assertArrayEquals(key, contentKey(otto, 2, ottoKeys.getPrivate()));
        assertArrayEquals(key, contentKey(ines, 2, inesKeys.getPrivate()));
        // a chat screen takes the chat's key as it opens: the next one sends with the new key
        reopened.finish();
        TopBarActivity next = ChatSteps.openConversation(main, "Ines, Otto");
        ((EditText) next.findViewById(R.id.message_input)).setText("Sealed again");
        next.findViewById(R.id.send).performClick();
        // Delivers the queued message; Otto's device then checks that the first message
        // serverMessages returns for conversation 2 is flagged encrypted.
        ChatSteps.deliver();
        try (OtherDevice ottoDevice = new OtherDevice(otto)) {
            assertTrue(ChatSteps.serverMessages(ottoDevice, 2).getJSONObject(0).getBoolean("encrypted"));
        }
    }

    /**
     * RSA-encrypts the bytes with the public key and Base64-encodes the result, the form
     * contentKey decodes and decrypts.
     */
    private static String wrap(byte[] content, PublicKey key) {
        return Base64.getEncoder().encodeToString(CryptoUtils.encryptRsa(content, key));
    }
}
