// The join-channel screen (ChannelOverviewFragment, from the channels tab's FAB): join an open channel, a channel
// with a password, and ask for (then withdraw) membership of a closed one.
package de.weldetia.stashcat.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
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
import de.weldetia.stashcat.channel.details.ChatFragment;
import de.weldetia.stashcat.fragments.ChannelOverviewFragment;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;

/**
 * In each test, Mara (user 0) creates a channel through an OtherDevice and Ines joins it in the
 * app; membership is then checked at the server through Mara's device.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelJoinTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void joinOpenChannelOpensItsChat() throws Exception {
        OtherDevice mara = new OtherDevice(StandIn.user(0));
        // unique adds a time-based base-36 suffix, so channels left from earlier tests do not
        // share the name.
        String name = ChannelSteps.unique("Open");
        long id = ChannelSteps.createChannel(mara, name, "type", "public");
        Activity join = openJoinScreen();
        // A tap on an open channel's row joins it at once and opens its chat.
        ChannelSteps.click(ChannelSteps.row(list(join), name), name);
        Activity chat = ChannelSteps.next();
        assertTrue(chat instanceof TopBarActivity);
        assertEquals(ChatFragment.class, chat.getIntent().getSerializableExtra("targetFragment"));
        // After a successful join, the join screen finishes itself.
        assertTrue(join.isFinishing());
        assertTrue(ChannelSteps.members(mara, id).contains(ines().getLong("id")));
    }

    @Test
    public void passwordChannelAsksAndRefusesAWrongPassword() throws Exception {
        OtherDevice mara = new OtherDevice(StandIn.user(0));
        String name = ChannelSteps.unique("Locked");
        // The extra params after the name come in key/value pairs: type=password, then
        // password=reef-42.
        long id = ChannelSteps.createChannel(mara, name, "type", "password", "password", "reef-42");
        Activity join = openJoinScreen();
        RecyclerView list = list(join);

        ChannelSteps.click(ChannelSteps.row(list, name), name);
        // The wrong password differs from the set one in its last digit only. The refusal is shown
        // with the not-found-or-invite-only message, and Ines must still not be a member.
        enterPassword(join, "reef-41");
        assertTrue(StandIn.waitFor(() -> StandIn.texts(ChannelSteps.latestDialog().getWindow().getDecorView())
                .contains(join.getString(R.string.server_message_channel_not_found_or_invite_only))));
        assertFalse(ChannelSteps.members(mara, id).contains(ines().getLong("id")));

        // The same list row is tapped again and reopens the password dialog for the right
        // password.
        ChannelSteps.click(ChannelSteps.row(list, name), name);
        enterPassword(join, "reef-42");
        assertTrue(ChannelSteps.next() instanceof TopBarActivity);
        assertTrue(ChannelSteps.members(mara, id).contains(ines().getLong("id")));
    }

    @Test
    public void closedChannelTakesAMembershipRequestThatCanBeWithdrawn() throws Exception {
        OtherDevice mara = new OtherDevice(StandIn.user(0));
        String name = ChannelSteps.unique("Closed");
        // On a closed channel with request_required=1, a tap sends a membership request instead of
        // joining, which the toast and the server's requests array confirm.
        long id = ChannelSteps.createChannel(mara, name, "type", "closed", "request_required", "1");
        Activity join = openJoinScreen();
        RecyclerView list = list(join);

        ChannelSteps.click(ChannelSteps.row(list, name), name);
        assertTrue(StandIn.waitFor(() -> join.getString(R.string.channel_pending_membership_request).equals(ShadowToast.getTextOfLatestToast())));
        // The request is found by searching the JSON text of the requests array for an "id": entry
        // with Ines's id.
        assertTrue(ChannelSteps.waitFor(() -> ChannelSteps.channel(mara, id).getJSONArray("requests").toString()
                .contains("\"id\":" + ines().getLong("id"))));
        assertFalse(ChannelSteps.members(mara, id).contains(ines().getLong("id")));

        // the reloaded list shows the request pending; a tap offers to withdraw it
        ChannelSteps.click(ChannelSteps.row(list, name), name);
        AlertDialog revoke = (AlertDialog) ChannelSteps.latestDialog();
        assertTrue(StandIn.texts(revoke.getWindow().getDecorView()).contains(join.getString(R.string.title_revoke_membership_request)));
        // The negative button withdraws the request; afterwards the server's requests array must
        // be empty.
        revoke.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(ChannelSteps.waitFor(() -> ChannelSteps.channel(mara, id).getJSONArray("requests").length() == 0));
    }

    /** Ines logs in; the channels tab's FAB offers "Join channel", which opens the join screen. */
    private Activity openJoinScreen() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(ines());
        // channelsTab throws when the main screen has no channels tab, so this fails early before
        // the FAB is tapped.
        ChannelSteps.channelList(main);
        main.findViewById(R.id.floatingButton).performClick();
        // The FAB opens a dialog fragment tagged "Chooser"; the join entry is picked by its
        // visible text.
        ChannelSteps.click(ChannelSteps.dialogFragment(main, "Chooser"), main.getString(R.string.bn_join_channel));
        Activity join = ChannelSteps.next();
        // The join screen is recognised by the fragment class in its "targetFragment" extra.
        assertEquals(ChannelOverviewFragment.class, join.getIntent().getSerializableExtra("targetFragment"));
        return join;
    }

    /**
     * Ines is user 2 throughout this class.
     */
    private static JSONObject ines() {
        return StandIn.user(2);
    }

    private static RecyclerView list(Activity join) {
        return join.findViewById(R.id.recyclerView);
    }

    private static void enterPassword(Activity join, String password) {
        // The password dialog is taken as the latest shown dialog and is checked for the
        // password-protected text before the password is typed.
        AlertDialog dialog = (AlertDialog) ChannelSteps.latestDialog();
        assertTrue(StandIn.texts(dialog.getWindow().getDecorView()).contains(join.getString(R.string.password_protected)));
        findEdit(dialog.getWindow().getDecorView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search through the view tree that returns the first EditText in child order, or
     * null when there is none.
     */
    private static EditText findEdit(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
