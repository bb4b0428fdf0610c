// The channels tab lists the subscribed channels; a channel opens as a chat with its messages; the row's menu.
package de.weldetia.stashcat.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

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
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;

/**
 * Fixtures are channels that Mara (user 0) creates on an OtherDevice; the app then shows them to a
 * user who logs in, and the server confirms each change.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void tapOpensChatWithMessages() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(0));
        // The Workshop row must show the last message, prefixed by its author's name.
        View row = ChannelSteps.row(ChannelSteps.channelList(main), "Workshop");
        assertTrue(StandIn.texts(row).contains("Ines Varga: The van is back on Thursday."));
        // The chat opens from the row's touch area; the other tests tap the row itself, which
        // opens its popup menu instead.
        row.findViewById(R.id.touchArea).performClick();
        Activity chat = ChannelSteps.next();
        assertTrue(chat instanceof TopBarActivity);
        assertEquals(ChatFragment.class, chat.getIntent().getSerializableExtra("targetFragment"));
        // The header shows the name and the member count; the test waits because these and the
        // messages arrive after the screen opens.
        assertTrue(StandIn.waitFor(() -> StandIn.texts(chat).containsAll(List.of("Workshop", "4 members", "The van is back on Thursday."))));
    }

    @Test
    public void leaveFromRowMenuLeavesAtServerAndDropsRow() throws Exception {
        JSONObject mara = StandIn.user(0);
        OtherDevice other = new OtherDevice(mara);
        String name = ChannelSteps.unique("Leave list");
        ChannelSteps.createChannel(other, name, "type", "public");
        MainActivity main = (MainActivity) StandIn.logIn(mara);
        RecyclerView list = ChannelSteps.channelList(main);
        // The row tap opens its popup menu; popupItem then calls the listener of the item with the
        // given title.
        ChannelSteps.row(list, name).performClick();
        ChannelSteps.popupItem(main.getString(R.string.nav_item_leave));
        AlertDialog dialog = (AlertDialog) ChannelSteps.latestDialog();
        // The leave confirmation is on the negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The row must disappear and the success toast appear; then the server's subscribed list
        // for company 1 must no longer contain the name.
        assertTrue(StandIn.waitFor(() -> ChannelSteps.findRow(list, name) == null));
        assertEquals(main.getString(R.string.info_leave_channel_success), ShadowToast.getTextOfLatestToast());
        assertFalse(other.post("/channels/subscripted", "company", "1").toString().contains(name));
    }

    @Test
    public void favouriteFromRowMenuIsStoredAtServer() throws Exception {
        JSONObject mara = StandIn.user(0);
        OtherDevice other = new OtherDevice(mara);
        String name = ChannelSteps.unique("Favourite list");
        long id = ChannelSteps.createChannel(other, name, "type", "public");
        MainActivity main = (MainActivity) StandIn.logIn(mara);
        ChannelSteps.row(ChannelSteps.channelList(main), name).performClick();
        ChannelSteps.popupItem(main.getString(R.string.nav_item_set_favorite));
        // The favourite flag is read from the server and polled, because the app stores it after
        // the menu pick returns.
        assertTrue(ChannelSteps.waitFor(() -> ChannelSteps.channel(other, id).getBoolean("favorite")));
    }

    @Test
    public void pendingRequestIsListedAndCanBeWithdrawnFromItsRow() throws Exception {
        OtherDevice mara = new OtherDevice(StandIn.user(0));
        String name = ChannelSteps.unique("Requested");
        long id = ChannelSteps.createChannel(mara, name, "type", "closed", "request_required", "1");
        JSONObject ines = StandIn.user(2);
        // Ines asks to join before she logs in, so her list already holds the channel with its
        // request pending.
        new OtherDevice(ines).post("/channels/join", "channel_id", Long.toString(id));
        MainActivity main = (MainActivity) StandIn.logIn(ines);
        RecyclerView list = ChannelSteps.channelList(main);
        ChannelSteps.row(list, name).performClick();
        ChannelSteps.popupItem(main.getString(R.string.nav_item_revoke_membership_request));
        AlertDialog dialog = (AlertDialog) ChannelSteps.latestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Withdrawing must empty the channel's requests at the server and remove the row from
        // Ines's list.
        assertTrue(ChannelSteps.waitFor(() -> ChannelSteps.channel(mara, id).getJSONArray("requests").length() == 0));
        assertTrue(StandIn.waitFor(() -> ChannelSteps.findRow(list, name) == null));
    }
}
