// The notifications tab: invites, membership requests, new devices and key requests, answered from their rows.
package de.weldetia.stashcat.notifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.security.KeyPair;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.chat.NotificationDataManager;
import de.weldetia.stashcat.chatlist.NotificationFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import de.weldetia.stashcat_api.model.base.BaseChat;
import server.StandInServer;

/**
 * Each test logs in, makes a notification through a second session at the server, and then answers
 * it from its row; row and shownDialog keep the tab's refresh and the answer dialogs in step.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTabTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /**
     * Each test's own stand-in: the channels, sessions, keys and notifications it makes stay there. They run until the
     * class ends, so the requests an earlier test's app left running still get their answers.
     */
    private static final List<StandInServer> servers = new java.util.ArrayList<>();
    /**
     * Counts the channels this instance makes; JUnit makes a new instance for each test, so the
     * names start over at "Notified 1" on each test's fresh server.
     */
    private int channels;

    @Before
    public void connectOwn() throws Exception {
        // The server just added is the last in the list, and the app is connected to it.
        servers.add(StandInServer.start());
        StandIn.connect(servers.get(servers.size() - 1));
    }

    @AfterClass
    public static void stopOwn() {
        for (StandInServer server : servers) server.stop();
    }

    @Test
    public void acceptedInviteJoinsTheChannel() throws Exception {
        JSONObject mara = StandIn.user(0);
        MainActivity main = (MainActivity) StandIn.logIn(mara);
        OtherDevice otto = new OtherDevice(StandIn.user(1));
        // The channel is created by user 1, not by the user logged into the app.
        long channel = createChannel(otto, "type", "closed");
        // Users are sent as a JSON array text: for id 5 the value is "[5]".
        otto.post("/channels/createInvite", "channel_id", "" + channel, "users", "[" + mara.getLong("id") + "]", "text", "Come aboard");

        // row refreshes the tab again and again until the invite's row shows.
        View row = row(main, "You have been invited to");
        row.findViewById(R.id.rl_item).performClick();
        // Invite dialogs are platform AlertDialogs; the membership request below uses the androidx
        // one.
        AlertDialog dialog = (AlertDialog) shownDialog();
        assertTrue(StandIn.texts(dialog.getWindow().getDecorView()).toString().contains("Come aboard"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the accept, the app's ChatManager knows the channel locally.
        boolean known = StandIn.waitFor(() -> ChatManager.INSTANCE.getChannel(channel) != null);
        assertTrue(known);
        assertTrue(members(otto, channel).contains(mara.getLong("id")));
        // The answered invite's row now shows "✓" next to its text.
        assertTrue(StandIn.texts(row(main, "✓")).toString().contains("You have been invited to"));
    }

    @Test
    public void declinedInviteKeepsTheChannelClosed() throws Exception {
        JSONObject mara = StandIn.user(0);
        MainActivity main = (MainActivity) StandIn.logIn(mara);
        OtherDevice otto = new OtherDevice(StandIn.user(1));
        long channel = createChannel(otto, "type", "closed");
        otto.post("/channels/createInvite", "channel_id", "" + channel, "users", "[" + mara.getLong("id") + "]");

        row(main, "You have been invited to").findViewById(R.id.rl_item).performClick();
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // A declined invite shows "✘", and the user is neither a member at the server nor knows
        // the channel locally.
        assertTrue(StandIn.texts(row(main, "✘")).toString().contains("You have been invited to"));
        assertFalse(members(otto, channel).contains(mara.getLong("id")));
        assertTrue(ChatManager.INSTANCE.getChannel(channel) == null);
    }

    @Test
    public void approvedMembershipRequestAddsTheRequester() throws Exception {
        JSONObject mara = StandIn.user(0);
        OtherDevice manager = new OtherDevice(mara);
        // User 0 manages a public channel that asks for approval ("request_required" 1); it is
        // created before the app logs in.
        long channel = createChannel(manager, "type", "public", "request_required", "1");
        MainActivity main = (MainActivity) StandIn.logIn(mara);
        // User 2 asks to join, and that request becomes user 0's notification.
        new OtherDevice(StandIn.user(2)).post("/channels/join", "channel_id", "" + channel);

        row(main, "Membership request").findViewById(R.id.rl_item).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) shownDialog();
        // The dialog shows the requester's full name.
        assertTrue(StandIn.texts(dialog.getWindow().getDecorView()).contains("Ines Varga"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // members throws checked exceptions, which waitFor's lambda can't pass on, so they are
        // rethrown as an AssertionError.
        assertTrue(StandIn.waitFor(() -> {
            try {
                return members(manager, channel).contains(StandIn.user(2).getLong("id"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        // The dialog closes after the approval.
        assertTrue(StandIn.waitFor(() -> !dialog.isShowing()));
    }

    @Test
    public void newDeviceIsDeactivatedFromItsNotice() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(0));
        // A second session of the same user after the app's login causes the "New device signed
        // in" notice.
        OtherDevice other = new OtherDevice(StandIn.user(0));

        row(main, "New device signed in").findViewById(R.id.rl_item).performClick();
        AlertDialog dialog = (AlertDialog) shownDialog();
        // The negative button of this notice is the deactivate_device button.
        assertEquals(main.getString(R.string.deactivate_device), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // After the deactivation the notice's row is gone.
        assertTrue(StandIn.waitFor(() -> findRow(main, "New device signed in") == null));
        try {
            // The deactivated session's next request must fail with an IllegalStateException whose
            // message holds "app_auth_not_ok".
            other.post("/account/settings");
            throw new AssertionError("the deactivated device still has a session");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("app_auth_not_ok"));
        }
    }

    @Test
    public void noticeOfThisDeviceOffersNoDeactivation() throws Exception {
        // Here the other session signs in first and the app second, so the newest notice is about
        // the app's own device, and it offers only the positive button.
        new OtherDevice(StandIn.user(0));
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(0));

        row(main, "New device signed in").findViewById(R.id.rl_item).performClick();
        AlertDialog dialog = (AlertDialog) shownDialog();
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
    }

    @Test
    public void keyRequestOfANewMemberIsAnsweredWithTheChatKey() throws Exception {
        JSONObject mara = StandIn.user(0), ines = StandIn.user(2);
        OtherDevice maraOther = new OtherDevice(mara);
        // Stores a key pair for user 0 at the server, protected by the account password; the app
        // must load this private key after login (checked further down).
        KeyPair maraKeys = maraOther.storeKeyPair(mara.getString("password"));
        OtherDevice inesDevice = new OtherDevice(ines);
        // User 2 gets a key pair of her own, so the chat key can be encrypted for her.
        KeyPair inesKeys = inesDevice.storeKeyPair("ines-key-passphrase");
        byte[] chatKey = CryptoUtils.generateAesKey(256).getEncoded();
        // The channel's key is a new 256-bit AES key, stored at the server encrypted with user 0's
        // public key.
        long channel = createChannel(maraOther, "type", "closed", "encryption_key", BaseChat.encryptKey(maraKeys.getPublic(), chatKey));
        maraOther.post("/channels/createInvite", "channel_id", "" + channel, "users", "[" + ines.getLong("id") + "]");
        // The test takes user 2's first notification as the invite just sent and accepts it, which
        // makes her a member who doesn't hold the chat key yet.
        long invite = inesDevice.post("/notifications/get").getJSONArray("notifications").getJSONObject(0).getLong("id");
        inesDevice.post("/invite/accept", "invite_id", "" + invite);

        MainActivity main = (MainActivity) StandIn.logIn(mara);
        // The app can only pass on the chat key once it holds user 0's private key, so this waits
        // until its auth settings hold the stored one.
        assertTrue(StandIn.waitFor(() -> maraKeys.getPrivate().equals(App.getAppComponent().getAuthSettings().getPrivateKey())));
        // findRow does not wait; if no key request row shows yet, the test skips answering by hand
        // and only waits for the key to reach user 2.
        View row = findRow(main, "Ines Varga");
        if (row != null) {
            row.findViewById(R.id.rl_item).performClick();
            ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }

        String[] received = new String[1];
        // Polls user 2's personal keys until the channel's key appears.
        assertTrue(StandIn.waitFor(() -> (received[0] = channelKey(inesDevice, channel)) != null));
        // Decrypting the received key with user 2's private key must give back the same 32 bytes
        // that were made above.
        assertArrayEquals(chatKey, CryptoUtils.decryptRsa(Base64.decode(received[0], Base64.DEFAULT), inesKeys.getPrivate()));
    }

    /** The key of the channel the user's personal keys list, or null. */
    private static String channelKey(OtherDevice device, long channel) {
        try {
            // channelKey returns the first entry whose id matches the channel.
            JSONArray keys = device.post("/security/get_personal_access_keys").getJSONObject("keys").getJSONArray("channels");
            for (int i = 0; i < keys.length(); i++) {
                if (keys.getJSONObject(i).getLong("id") == channel) return keys.getJSONObject(i).getString("key");
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private long createChannel(OtherDevice owner, String... params) throws Exception {
        // For example, createChannel(owner, "type", "closed") posts ["company", "1",
        // "channel_name", "Notified 1", "type", "closed"].
        String[] all = new String[params.length + 4];
        all[0] = "company";
        all[1] = "1";
        all[2] = "channel_name";
        all[3] = "Notified " + (++channels);
        System.arraycopy(params, 0, all, 4, params.length);
        return owner.post("/channels/create", all).getJSONObject("channel").getLong("id");
    }

    private static List<Long> members(OtherDevice member, long channel) throws Exception {
        // The channel info is read through a session of a member.
        JSONArray members = member.post("/channels/info", "channel_id", "" + channel).getJSONObject("channels").getJSONArray("members");
        List<Long> ids = new java.util.ArrayList<>();
        for (int i = 0; i < members.length(); i++) ids.add(members.getJSONObject(i).getLong("id"));
        return ids;
    }

    /**
     * The notifications tab's row whose texts contain the text, once the tab is chosen and pulled to refresh: pulled
     * again while the row is missing and no load runs, since a pull during a load (a refresh, or the next page that
     * the list's "load more" row asks for) is dropped.
     */
    private static View row(MainActivity main, String text) {
        View[] found = new View[1];
        assertTrue("no notification row with " + text, StandIn.waitFor(() -> {
            if ((found[0] = findRow(main, text)) != null) return true;
            // A pull during a running load is dropped, so onRefresh is only called while no load
            // is running; otherwise the next poll tries again.
            if (!NotificationDataManager.INSTANCE.isNotificationsUpdating) tab(main).onRefresh();
            return false;
        }));
        return found[0];
    }

    private static View findRow(MainActivity main, String text) {
        // The tab at index 4 is selected on each call, so the lookup works whichever tab was shown
        // before.
        main.getTabBar().getTabAt(4).select();
        NotificationFragment tab = tab(main);
        // Returns null while the tab's fragment or its view doesn't exist yet, so that row keeps
        // waiting.
        if (tab == null || tab.getView() == null) return null;
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The row's texts are matched as one joined string, so a part of a single text is
            // enough.
            if (StandIn.texts(list.getChildAt(i)).toString().contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static NotificationFragment tab(MainActivity main) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof NotificationFragment) return (NotificationFragment) page;
        }
        return null;
    }

    /** The shown answer dialog, once the list's refresh has ended (a refresh that runs on drops the one the answer starts). */
    private static Dialog shownDialog() {
        // The test first waits for the list's refresh to end, because a refresh still running
        // drops the one the answer starts.
        assertTrue(StandIn.waitFor(() -> !NotificationDataManager.INSTANCE.isNotificationsUpdating));
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }
}
