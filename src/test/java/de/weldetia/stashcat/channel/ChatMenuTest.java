// The chat's overflow menu: mute for a chosen time, set favourite; the labels follow the state.
package de.weldetia.stashcat.channel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import de.weldetia.stashcat_api.model.enums.EntityType;

/**
 * Robolectric tests drive the chat screen's overflow menu in the app, while an OtherDevice logged
 * in as the same user reads the channel back from the server to see what each tap changed. The
 * first test mutes through the "Chooser" dialog's one-hour option and then sets the channel as
 * favourite, checking the server's membership fields and the flipped menu titles after each step.
 * The second test mutes the channel from the device before the app opens it, then checks that the
 * mute item now unmutes at once without showing a chooser. Every server check polls, since the app
 * sends its changes asynchronously.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMenuTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void muteForAnHourThenFavourite() throws Exception {
        JSONObject mara = StandIn.user(0);
        OtherDevice other = new OtherDevice(mara);
        String name = ChannelSteps.unique("Menu");
        // The channel is created from the OtherDevice as the same account the app logs in as, so
        // openChat can find it by its unique name.
        long id = ChannelSteps.createChannel(other, name, "type", "public");
        Activity chat = ChannelSteps.openChat((MainActivity) StandIn.logIn(mara), name);

        // While the chat is unmuted the item carries the mute_off title; tapping it only opens the
        // chooser, and the mute is sent once an option there is picked.
        ChannelSteps.menuItem(chat, chat.getString(R.string.nav_item_mute_off));
        ChannelSteps.click(ChannelSteps.dialogFragment((FragmentActivity) chat, "Chooser"), chat.getString(R.string.mute_1h));
        assertTrue(ChannelSteps.waitFor(() -> ChannelSteps.channel(other, id).getJSONObject("membership").has("muted")));
        long muted = ChannelSteps.channel(other, id).getJSONObject("membership").getLong("muted");
        long now = System.currentTimeMillis() / 1000;
        // One hour is 3600 seconds, and 100 seconds of slack each side absorb request delay and
        // clock rounding: with now = 1000, muted must lie in (4500, 4700].
        assertTrue(muted > now + 3500 && muted <= now + 3700);
        assertTrue(StandIn.waitFor(() -> ChannelSteps.menuTitles(chat).contains(chat.getString(R.string.nav_item_mute_on))));
        // the chat cache has taken the mute before the next tap (each change is a copy written back)
        assertTrue(StandIn.waitFor(() -> ChatManager.INSTANCE.getChat(id, EntityType.Channel).isMuted()));

        ChannelSteps.menuItem(chat, chat.getString(R.string.nav_item_set_favorite));
        assertTrue(ChannelSteps.waitFor(() -> ChannelSteps.channel(other, id).getBoolean("favorite")));
        assertTrue(StandIn.waitFor(() -> ChannelSteps.menuTitles(chat).contains(chat.getString(R.string.nav_item_remove_set_favorite))));
    }

    @Test
    public void muteOfAMutedChatUnmutesWithoutChooser() throws Exception {
        JSONObject mara = StandIn.user(0);
        OtherDevice other = new OtherDevice(mara);
        String name = ChannelSteps.unique("Muted");
        long id = ChannelSteps.createChannel(other, name, "type", "public");
        // Muting at the server before the app opens the chat means the app loads the channel
        // already muted, so its menu must start with the mute_on title.
        other.post("/push/disable_notifications", "type", "channel", "content_id", Long.toString(id), "duration", "3600");
        Activity chat = ChannelSteps.openChat((MainActivity) StandIn.logIn(mara), name);
        assertTrue(ChannelSteps.menuTitles(chat).contains(chat.getString(R.string.nav_item_mute_on)));

        ChannelSteps.menuItem(chat, chat.getString(R.string.nav_item_mute_on));
        assertTrue(ChannelSteps.waitFor(() -> !ChannelSteps.channel(other, id).getJSONObject("membership").has("muted")));
        // No fragment tagged "Chooser" exists, which shows that tapping mute_on on a muted chat
        // unmutes directly.
        assertTrue(((FragmentActivity) chat).getSupportFragmentManager().findFragmentByTag("Chooser") == null);
        assertTrue(StandIn.waitFor(() -> ChannelSteps.menuTitles(chat).contains(chat.getString(R.string.nav_item_mute_off))));
    }
}
