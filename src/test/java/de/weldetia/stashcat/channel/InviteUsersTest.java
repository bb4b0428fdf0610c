// Inviting users to a channel from its info screen (InviteUsersFragment on BaseInviteFragment), and the gate that
// hides inviting from members where only managers may invite.
package de.weldetia.stashcat.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.channel.details.InviteUsersFragment;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;

/**
 * Robolectric tests of inviting from a channel's info screen. The first test creates a closed
 * channel that requires requests, invites Otto Brenner through InviteUsersFragment, checks that
 * the server lists him as pending, and then has him join from his own OtherDevice to show the
 * invitation admits him. The second test creates a public channel that only managers may invite
 * to, lets another user join as a plain member, and checks that the invite row is hidden for that
 * member. openInfo reaches the info screen through the chat's Info menu item.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteUsersTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void inviteAUserFromTheInfoScreen() throws Exception {
        OtherDevice mara = new OtherDevice(StandIn.user(0));
        String name = ChannelSteps.unique("Invite");
        // A closed channel that requires requests gives the later join something to prove: Otto
        // gets in because he was invited.
        long id = ChannelSteps.createChannel(mara, name, "type", "closed", "request_required", "1");
        Activity info = openInfo(StandIn.user(0), name);
        info.findViewById(R.id.ll_invite_channel).performClick();
        Activity invite = ChannelSteps.next();
        assertEquals(InviteUsersFragment.class, invite.getIntent().getSerializableExtra("targetFragment"));
        RecyclerView users = invite.findViewById(R.id.recyclerView);
        // The user list row is found by the shown full name and tapped on that text to select the
        // user.
        ChannelSteps.click(ChannelSteps.row(users, "Otto Brenner"), "Otto Brenner");
        ChannelSteps.menuItem(invite, invite.getString(R.string.menu_title_apply));
        long otto = StandIn.user(1).getLong("id");
        // The pending array is checked as JSON text for an "id" field equal to Otto's account id.
        assertTrue(ChannelSteps.waitFor(() -> ChannelSteps.channel(mara, id).getJSONArray("pending").toString().contains("\"id\":" + otto)));
        // After the server accepts the invitation the invite screen finishes by itself.
        assertTrue(StandIn.waitFor(invite::isFinishing));
        // the invitation lets Otto in
        new OtherDevice(StandIn.user(1)).post("/channels/join", "channel_id", Long.toString(id));
        // Otto is a member after joining, which shows the pending invitation let him in.
        assertTrue(ChannelSteps.members(mara, id).contains(otto));
    }

    @Test
    public void whereOnlyManagersInviteAMemberIsNotOffered() throws Exception {
        OtherDevice mara = new OtherDevice(StandIn.user(0));
        String name = ChannelSteps.unique("Managers invite");
        long id = ChannelSteps.createChannel(mara, name, "type", "public", "inviteable", "manager");
        // The channel is public, so user(1) joins directly and becomes a member without manager
        // rights.
        new OtherDevice(StandIn.user(1)).post("/channels/join", "channel_id", Long.toString(id));
        Activity info = openInfo(StandIn.user(1), name);
        assertFalse(info.findViewById(R.id.ll_invite_channel).isShown());
    }

    private static Activity openInfo(org.json.JSONObject user, String name) throws Exception {
        Activity chat = ChannelSteps.openChat((MainActivity) StandIn.logIn(user), name);
        ChannelSteps.menuItem(chat, chat.getString(R.string.title_info));
        // The ll_map view being shown is the sign that the info screen has replaced the chat,
        // since the info view is shown inside the same activity.
        assertTrue(StandIn.waitFor(() -> chat.findViewById(R.id.ll_map) != null && chat.findViewById(R.id.ll_map).isShown()));
        return chat;
    }
}
