// Creating a channel through the channels tab's FAB and CreateChannelFragment: public, encrypted (a new chat key
// wrapped with the creator's public key), the checks on the screen, the server's refusal, and the permission gate.
package de.weldetia.stashcat.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Spinner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.bundle.CreateChannelFragment;
import de.weldetia.stashcat.channel.details.ChatFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.settings.ChannelAccessType;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import server.StandInServer;

/**
 * Robolectric tests open the create screen through the channels tab's FAB and its "Chooser"
 * dialog, fill in the name and access type, and apply through the menu. On success the app opens a
 * TopBarActivity hosting ChatFragment and finishes the create screen, and the result is checked at
 * the server through an OtherDevice's /channels/subscripted list. The encrypted case also unwraps
 * the channel key with the creator's private key. The other tests check that refusals leave the
 * screen open: a toast when the user has no key pair, field errors for an empty name or password,
 * and the server's reason in a dialog. The two tests that change account keys or role permissions
 * run on their own StandInServer and stop it in a finally block, so the change goes away with that
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateChannelTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void publicChannelIsCreatedAndOpened() throws Exception {
        JSONObject mara = StandIn.user(0);
        String name = ChannelSteps.unique("Created");
        Activity create = openCreateScreen(mara);
        fill(create, name, ChannelAccessType.PUBLIC);
        ((EditText) create.findViewById(R.id.et_channel_description)).setText("Sanding and varnish");
        ChannelSteps.menuItem(create, create.getString(R.string.menu_title_apply));
        Activity chat = ChannelSteps.next();
        assertTrue(chat instanceof TopBarActivity);
        // The chat screen is a TopBarActivity told which fragment to host through the
        // "targetFragment" extra, so the class there shows that a chat was opened and not some
        // other screen.
        assertEquals(ChatFragment.class, chat.getIntent().getSerializableExtra("targetFragment"));
        assertTrue(create.isFinishing());
        assertTrue(StandIn.waitFor(() -> StandIn.texts(chat).contains(name)));
        JSONObject created = subscribed(new OtherDevice(mara), name);
        assertEquals("public", created.getString("type"));
        assertEquals("Sanding and varnish", created.getString("description"));
        assertFalse(created.getBoolean("encrypted"));
        // The creator's membership has may_manage set, so the new channel is manageable by the
        // user who made it.
        assertTrue(created.getJSONObject("membership").getBoolean("may_manage"));
    }

    @Test
    public void encryptedChannelCarriesANewKeyForTheCreator() throws Exception {
        // keys change the account: on a stand-in of this test's own
        StandInServer own = StandIn.connect(StandInServer.start());
        try {
            JSONObject mara = StandIn.user(0);
            // The key pair is stored for the account at the server, and the private half is kept
            // here to unwrap the channel key later.
            KeyPair keys = new OtherDevice(mara).storeKeyPair("tide-clock-41");
            String name = ChannelSteps.unique("Sealed");
            Activity create = openCreateScreen(mara);
            // Apply waits until the app has loaded the user's public key; without it the app takes
            // the no-key-pair path, which shows a toast and refuses, as the test without keys
            // checks.
            assertTrue(StandIn.waitFor(() -> App.getAppComponent().getUserInformation().getPublicKey() != null));
            fill(create, name, ChannelAccessType.INVITATION);
            // Choosing INVITATION must show the spinner entry labelled "encrypted", tying that
            // access type to encryption.
            assertEquals(create.getString(R.string.encrypted), ((Spinner) create.findViewById(R.id.spinner_access_type)).getSelectedItem().toString());
            ChannelSteps.menuItem(create, create.getString(R.string.menu_title_apply));
            assertTrue(ChannelSteps.next() instanceof TopBarActivity);
            JSONObject created = subscribed(new OtherDevice(mara), name);
            assertEquals("closed", created.getString("type"));
            assertTrue(created.getBoolean("encrypted"));
            // The server stores the chat key Base64-encoded and RSA-wrapped with the creator's
            // public key; decoding and decrypting with the matching private key must succeed.
            byte[] chatKey = CryptoUtils.decryptRsa(Base64.decode(created.getString("key"), Base64.DEFAULT), keys.getPrivate());
            // 32 bytes is a 256-bit key.
            assertEquals(32, chatKey.length);
        } finally {
            // Stopping the own server in finally also runs when an assertion fails.
            own.stop();
        }
    }

    @Test
    public void encryptedChannelWithoutKeyPairAsksForEncryptionFirst() throws Exception {
        JSONObject ines = StandIn.user(2);
        String name = ChannelSteps.unique("Unsealed");
        Activity create = openCreateScreen(ines);
        fill(create, name, ChannelAccessType.INVITATION);
        ChannelSteps.menuItem(create, create.getString(R.string.menu_title_apply));
        // The toast uses a custom view, so its message is read from its R.id.text TextView and not
        // from the toast itself.
        assertEquals(create.getString(R.string.encryption_generate_first),
                ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertFalse(create.isFinishing());
        // The subscribed list at the server must not mention the name, so nothing was created.
        assertFalse(new OtherDevice(ines).post("/channels/subscripted", "company", "1").toString().contains(name));
    }

    @Test
    public void emptyNameOrPasswordIsRefusedOnTheScreen() throws Exception {
        Activity create = openCreateScreen(StandIn.user(1));
        // A name of a single space must count as empty, so the name field is expected to be
        // trimmed before it is checked.
        fill(create, " ", ChannelAccessType.PUBLIC);
        ChannelSteps.menuItem(create, create.getString(R.string.menu_title_apply));
        EditText name = create.findViewById(R.id.et_channel_name);
        assertEquals(create.getString(R.string.field_cannot_be_empty), name.getError().toString());

        fill(create, ChannelSteps.unique("No password"), ChannelAccessType.PASSWORD_PROTECTED);
        // Choosing PASSWORD_PROTECTED shows the password field, which is then left empty on
        // purpose.
        assertTrue(create.findViewById(R.id.til_password).isShown());
        ChannelSteps.menuItem(create, create.getString(R.string.menu_title_apply));
        EditText password = create.findViewById(R.id.input_password);
        assertEquals(create.getString(R.string.error_password_empty), password.getError().toString());
        assertFalse(create.isFinishing());
    }

    @Test
    public void nameInUseShowsTheServersReason() throws Exception {
        Activity create = openCreateScreen(StandIn.user(1));
        // "Workshop" is taken on the shared server's data, as the expected name-in-use message
        // shows; the server refuses and its reason is shown in a dialog.
        fill(create, "Workshop", ChannelAccessType.PUBLIC);
        ChannelSteps.menuItem(create, create.getString(R.string.menu_title_apply));
        assertTrue(StandIn.waitFor(() -> StandIn.texts(ChannelSteps.latestDialog().getWindow().getDecorView())
                .contains(create.getString(R.string.server_message_channel_could_not_be_created_name_in_use))));
        assertFalse(create.isFinishing());
        // the screen stays usable: the next try is sent and refused again
        android.app.Dialog first = ChannelSteps.latestDialog();
        first.dismiss();
        ChannelSteps.menuItem(create, create.getString(R.string.menu_title_apply));
        // The next dialog must be a new, showing instance, not the dismissed one, which proves the
        // second apply reached the server and failed again.
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void withoutPermissionTheFabOffersOnlyJoining() throws Exception {
        // members of this company may not create channels: a stand-in of this test's own, seeded so
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        JSONArray roles = seed.getJSONArray("roles");
        // Only the "Member" role changes: its permissions are replaced by create_conversations
        // alone, which leaves out the right to create channels.
        for (int i = 0; i < roles.length(); i++) {
            if (roles.getJSONObject(i).getString("name").equals("Member")) {
                roles.getJSONObject(i).put("permissions", new JSONArray().put("create_conversations"));
            }
        }
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // The edited seed goes to a temp file because StandInServer.start takes a path.
        StandInServer own = StandIn.connect(StandInServer.start(file));
        try {
            MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(1));
            ChannelSteps.channelList(main);
            main.findViewById(R.id.floatingButton).performClick();
            android.view.View chooser = ChannelSteps.dialogFragment(main, "Chooser");
            assertTrue(StandIn.texts(chooser).contains(main.getString(R.string.bn_join_channel)));
            // The join option is offered but "new channel" is missing from the chooser (find
            // returns null), so the FAB falls back to joining only.
            assertNull(ChannelSteps.find(chooser, main.getString(R.string.bn_new_channel)));
        } finally {
            own.stop();
            // The temp file is deleted after the server that reads it has stopped.
            Files.delete(file);
        }
    }

    /** Logs the user in; the channels tab's FAB offers "New channel", which opens the create screen. */
    private static Activity openCreateScreen(JSONObject user) throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(user);
        ChannelSteps.channelList(main);
        main.findViewById(R.id.floatingButton).performClick();
        ChannelSteps.click(ChannelSteps.dialogFragment(main, "Chooser"), main.getString(R.string.bn_new_channel));
        Activity create = ChannelSteps.next();
        // This checks that the chooser's option opened the create screen and not another
        // TopBarActivity target.
        assertEquals(CreateChannelFragment.class, create.getIntent().getSerializableExtra("targetFragment"));
        return create;
    }

    private static void fill(Activity create, String name, ChannelAccessType type) {
        ((EditText) create.findViewById(R.id.et_channel_name)).setText(name);
        ((Spinner) create.findViewById(R.id.spinner_access_type)).setSelection(type.ordinal());
        // The condition is already true, so this call matters only for what waitFor does around
        // checking it, before the caller reads or taps the screen.
        StandIn.waitFor(() -> true);
    }

    /** The channel with the name among the user's channels at the server. */
    private static JSONObject subscribed(OtherDevice user, String name) throws Exception {
        // The match is by exact name, first hit wins; a missing channel fails the test with an
        // AssertionError, not a null.
        JSONArray channels = user.post("/channels/subscripted", "company", "1").getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getString("name").equals(name)) return channels.getJSONObject(i);
        }
        throw new AssertionError("no channel " + name + " at the server");
    }
}
