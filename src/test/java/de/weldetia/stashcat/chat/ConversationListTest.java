// The conversations tab lists the user's conversations; the row menu marks one as favourite or archives it.
package de.weldetia.stashcat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.chatlist.ConversationsFragment;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /** Each test's own stand-in (favourites and archive stay there); stopped when the class ends. */
    private static final List<StandInServer> servers = new ArrayList<>();

    @Before
    public void connectOwn() throws Exception {
        // The last entry in the list is this test's server;
        // favouriteWithoutServerShowsErrorAndKeepsOrder stops exactly that entry.
        servers.add(ChatSteps.ownServer());
    }

    @AfterClass
    public static void stopOwn() {
        for (StandInServer server : servers) server.stop();
    }

    @Test
    public void favouriteGoesToTopAndArchiveDropsTheRow() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(0));
        RecyclerView list = ChatSteps.list(ChatSteps.tab(main, 1, ConversationsFragment.class));
        ChatSteps.row(list, "Otto Brenner");
        // The group conversation's row shows its last message as "sender: text", and it may arrive
        // after the row itself.
        assertTrue(StandIn.waitFor(() -> StandIn.texts(ChatSteps.row(list, "Ines, Otto")).contains("Ines Varga: Lunch at the pier at noon?")));
        // Before any change this conversation sits second (index 1), so a move to index 0 shows
        // that the favourite took effect.
        assertEquals(1, list.indexOfChild(ChatSteps.findRow(list, "Otto Brenner")));

        ChatSteps.row(list, "Otto Brenner").performClick();
        // A row click opens a popup with four entries in this order; the favourite and archive
        // entries are chosen by their string resources.
        assertEquals(List.of("Info", "Mute", "Add to favourites", "Archive"), ChatSteps.popupItems());
        ChatSteps.popupItem(main.getString(R.string.nav_item_set_favorite));
        assertTrue(StandIn.waitFor(() -> list.indexOfChild(ChatSteps.findRow(list, "Otto Brenner")) == 0));
        ChatSteps.row(list, "Ines, Otto").performClick();
        ChatSteps.popupItem(main.getString(R.string.nav_item_archive));
        // An archived conversation leaves the list entirely, so the row lookup returns null.
        assertTrue(StandIn.waitFor(() -> ChatSteps.findRow(list, "Ines, Otto") == null));

        // A second login of the same user reads the server's state: only conversation 1 remains
        // and it is a favourite. This proves that both menu actions reached the server and did not
        // only change the list.
        try (OtherDevice other = new OtherDevice(StandIn.user(0))) {
            JSONArray left = other.post("/message/conversations").getJSONArray("conversations");
            assertEquals(1, left.length());
            assertEquals(1, left.getJSONObject(0).getLong("id"));
            assertTrue(left.getJSONObject(0).getBoolean("favorite"));
        }
    }

    @Test
    public void favouriteWithoutServerShowsErrorAndKeepsOrder() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(0));
        RecyclerView list = ChatSteps.list(ChatSteps.tab(main, 1, ConversationsFragment.class));
        ChatSteps.row(list, "Otto Brenner").performClick();
        // The server is stopped after the popup is open but before the entry is chosen, so only
        // the favourite request fails.
        servers.get(servers.size() - 1).stop();
        ChatSteps.popupItem(main.getString(R.string.nav_item_set_favorite));
        assertTrue(StandIn.waitFor(() -> main.getString(R.string.error_occurred).equals(ShadowToast.getTextOfLatestToast())));
        // After the failed request the row keeps index 1; a failed favourite does not reorder the
        // list.
        assertEquals(1, list.indexOfChild(ChatSteps.findRow(list, "Otto Brenner")));
    }
}
