// The chat's info screen (ChatInfoFragment) for a channel the user manages: rename, moderators, remove a member,
// leave (/channels/leave).
package de.weldetia.stashcat.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.search.ChannelSearchFragment;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

/**
 * Each test except the last calls setUpChannel for a fresh channel of Mara's that Otto and Ines
 * join; most then open its info screen as Mara through openInfo, and check each change at the
 * server through Mara's device.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInfoTest {
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * mara and channelId are set by setUpChannel and read by isManager and the server checks, so
     * setUpChannel must run first in a test.
     */
    private OtherDevice mara;
    private long channelId;

    @Test
    public void renameChannel() throws Exception {
        String name = setUpChannel("Rename");
        Activity info = openInfo(name);
        // The rename dialog is reached as a plain Dialog, so its field and save button are found
        // by id.
        info.findViewById(R.id.iv_rename_channel).performClick();
        Dialog dialog = ChannelSteps.latestDialog();
        String renamed = ChannelSteps.unique("Renamed");
        ((EditText) dialog.findViewById(R.id.et_channel_name)).setText(renamed);
        dialog.findViewById(R.id.bn_save).performClick();
        // The new name must first reach the server; then the dialog must close and the info screen
        // show the new name.
        assertTrue(ChannelSteps.waitFor(() -> ChannelSteps.channel(mara, channelId).getString("name").equals(renamed)));
        assertTrue(StandIn.waitFor(() -> !dialog.isShowing() && StandIn.texts(info).contains(renamed)));
    }

    @Test
    public void promoteThenDemoteAModerator() throws Exception {
        String name = setUpChannel("Moderators");
        Activity info = openInfo(name);
        // Otto is user 1; his id is matched against the "id" of each member in the server's list.
        long otto = StandIn.user(1).getLong("id");

        // Promotion and demotion use the same row menu; confirm finds each dialog button by its
        // text, whichever slot holds it.
        memberMenu(info, "Otto Brenner", info.getString(R.string.promote_member));
        confirm(info.getString(R.string.bn_do_promote_member));
        assertTrue(ChannelSteps.waitFor(() -> isManager(otto)));
        // Once promoted, Otto's member row must show "Manager".
        assertTrue(StandIn.waitFor(() -> StandIn.texts(ChannelSteps.row(members(info), "Otto Brenner")).contains("Manager")));

        memberMenu(info, "Otto Brenner", info.getString(R.string.demote_member));
        confirm(info.getString(R.string.bn_do_demote_member));
        assertTrue(ChannelSteps.waitFor(() -> !isManager(otto)));
        // Demotion is checked at the server and then by the success toast.
        assertTrue(StandIn.waitFor(() -> info.getString(R.string.info_demote_member_success).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void removeAMember() throws Exception {
        String name = setUpChannel("Remove");
        Activity info = openInfo(name);
        memberMenu(info, "Ines Varga", info.getString(R.string.revoke_member));
        confirm(info.getString(R.string.bn_do_revoke_member));
        long ines = StandIn.user(2).getLong("id");
        // Removal is checked at the server and then by the member row disappearing from the info
        // screen.
        assertTrue(ChannelSteps.waitFor(() -> !ChannelSteps.members(mara, channelId).contains(ines)));
        assertTrue(StandIn.waitFor(() -> ChannelSteps.findRow(members(info), "Ines Varga") == null));
    }

    @Test
    public void leaveChannelCallsLeaveAndReturnsToTheMainScreen() throws Exception {
        String name = setUpChannel("Leave info");
        Activity info = openInfo(name);
        info.findViewById(R.id.ll_leave_channel).performClick();
        AlertDialog dialog = (AlertDialog) ChannelSteps.latestDialog();
        assertTrue(StandIn.texts(dialog.getWindow().getDecorView()).contains(info.getString(R.string.title_leave_channel)));
        // The leave confirmation is on the negative button, after which the main screen must
        // follow.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(ChannelSteps.next() instanceof MainActivity);
        long me = StandIn.user(0).getLong("id");
        // Since Mara has left, the member list is read through Otto's device.
        assertFalse(ChannelSteps.members(new OtherDevice(StandIn.user(1)), channelId).contains(me));
    }

    @Test
    public void memberWhoIsNoManagerGetsNoMemberManagement() throws Exception {
        String name = setUpChannel("Not managed");
        // Otto joined as a plain member, so his info screen must offer no member management.
        Activity chat = ChannelSteps.openChat((MainActivity) StandIn.logIn(StandIn.user(1)), name);
        ChannelSteps.menuItem(chat, chat.getString(R.string.title_info));
        assertTrue(StandIn.waitFor(() -> chat.findViewById(R.id.recycler_view) != null
                && ChannelSteps.findRow(members(chat), "Ines Varga") != null));
        ChannelSteps.click(ChannelSteps.row(members(chat), "Ines Varga"), "Ines Varga");
        // The popup opened from a member row must contain neither the remove nor the promote item.
        android.view.Menu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            String title = menu.getItem(i).getTitle().toString();
            assertFalse(title, title.equals(chat.getString(R.string.revoke_member)) || title.equals(chat.getString(R.string.promote_member)));
        }
        // The assertion fails only if the writable switch, the rename icon and the delete entry
        // are all shown at once.
        assertFalse(chat.findViewById(R.id.ll_channel_writable).isShown() && chat.findViewById(R.id.iv_rename_channel).isShown()
                && chat.findViewById(R.id.ll_delete_channel).isShown());
    }

    @Test
    public void infoOfAChannelNotYetLoadedOpens() throws Exception {
        // This test starts its own StandInServer and stops it in the finally block, also when an
        // assertion fails.
        StandInServer own = StandIn.connect(StandInServer.start());
        try {
            // Ines, no member of the public "Boat repairs", finds it through the main menu's search.
            MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(2));
            // Runs the main options menu item with id 0, which the next line expects to open the
            // search screen.
            shadowOf(main).getOptionsMenu().performIdentifierAction(0, 0);
            TopBarActivity search = StandIn.next(TopBarActivity.class);
            ((SearchView) search.findViewById(R.id.searchview)).setQuery("Boat", false);
            RecyclerView channels = null;
            // The search results are held in child fragments; channels stays null unless a
            // ChannelSearchFragment is among them, and row would then fail.
            for (Fragment f : search.getCurrentFragment().getChildFragmentManager().getFragments()) {
                if (f instanceof ChannelSearchFragment) channels = f.getView().findViewById(R.id.recyclerView);
            }
            View hit = ChannelSteps.row(channels, "Boat repairs");
            // The connection drops before she opens it, so the app cannot load the channel.
            own.stop();
            hit.performClick();
            Activity chat = ChannelSteps.next();
            ChannelSteps.menuItem(chat, chat.getString(R.string.title_info));
            // Even without the channel's data, the info screen must open and show the information
            // list title and the search field.
            assertTrue(StandIn.waitFor(() -> StandIn.texts(chat).contains(chat.getString(R.string.title_information_list))
                    && chat.findViewById(R.id.ll_search).isShown()));
        } finally {
            own.stop();
        }
    }

    /**
     * Scans the server's member list for the id and returns that member's "manager" flag; a user
     * who is not a member fails the test instead of returning false.
     */
    private boolean isManager(long userId) throws Exception {
        org.json.JSONArray members = ChannelSteps.channel(mara, channelId).getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getLong("id") == userId) return members.getJSONObject(i).getBoolean("manager");
        }
        throw new AssertionError("no member " + userId);
    }

    /**
     * The info screen's member list has the id recycler_view, unlike recyclerView in the channel
     * and join lists.
     */
    private static RecyclerView members(Activity info) {
        return info.findViewById(R.id.recycler_view);
    }

    /** Taps the member's row and picks the item of the menu it opens. */
    private static void memberMenu(Activity info, String member, String item) {
        ChannelSteps.click(ChannelSteps.row(members(info), member), member);
        ChannelSteps.popupItem(item);
    }

    /** Confirms the shown dialog with the button that carries the text. */
    private static void confirm(String button) {
        AlertDialog dialog = (AlertDialog) ChannelSteps.latestDialog();
        // Tries the negative, then the positive, then the neutral button, skipping any slot where
        // getButton returns null.
        for (int which : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
            if (dialog.getButton(which) != null && button.equals(dialog.getButton(which).getText().toString())) {
                dialog.getButton(which).performClick();
                return;
            }
        }
        // A dialog with no button carrying the text fails the test.
        throw new AssertionError("no button " + button);
    }

    /** Mara (manager) creates a channel that Otto and Ines join; returns its name. */
    private String setUpChannel(String prefix) throws Exception {
        // Each call replaces both fields, so within one test the helpers always refer to the
        // latest channel.
        mara = new OtherDevice(StandIn.user(0));
        String name = ChannelSteps.unique(prefix);
        channelId = ChannelSteps.createChannel(mara, name, "type", "public");
        // Users 1 and 2 (Otto and Ines) join the public channel through their own devices, so the
        // app later lists both as members.
        for (int i = 1; i <= 2; i++) {
            new OtherDevice(StandIn.user(i)).post("/channels/join", "channel_id", Long.toString(channelId));
        }
        return name;
    }

    /** Mara logs in, opens the channel and its info from the chat menu. */
    private Activity openInfo(String name) throws Exception {
        // Mara (user 0) is the channel's creator, so her info screen shows the manager controls.
        Activity chat = ChannelSteps.openChat((MainActivity) StandIn.logIn(StandIn.user(0)), name);
        ChannelSteps.menuItem(chat, chat.getString(R.string.title_info));
        // The visible rename icon shows that the info screen has loaded with manager controls
        // before the test goes on.
        assertTrue(StandIn.waitFor(() -> chat.findViewById(R.id.iv_rename_channel) != null && chat.findViewById(R.id.iv_rename_channel).isShown()));
        return chat;
    }
}
