// A new conversation from the chats tab's button: the user picks a colleague, the conversation is made and opened.
package de.weldetia.stashcat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.bundle.UserSelectionFragment;
import de.weldetia.stashcat.channel.details.ChatFragment;
import de.weldetia.stashcat.chatlist.ConversationsFragment;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewConversationTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private static final List<StandInServer> servers = new ArrayList<>();

    @Before
    public void connectOwn() throws Exception {
        // This test's server is appended last; failedCreationShowsErrorAndLeavesThePickOpen stops
        // it through servers.size() - 1.
        servers.add(ChatSteps.ownServer());
    }

    @AfterClass
    public static void stopOwn() {
        for (StandInServer server : servers) server.stop();
    }

    @Test
    public void pickedColleagueGetsNewConversation() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(0));
        RecyclerView chats = ChatSteps.list(ChatSteps.tab(main, 1, ConversationsFragment.class));
        // An existing conversation row is awaited before the floating button is used, so the tab
        // has finished loading.
        ChatSteps.row(chats, "Otto Brenner");
        main.findViewById(R.id.floatingButton).performClick();
        TopBarActivity selection = StandIn.next(TopBarActivity.class);
        // The selection screen is a TopBarActivity whose "targetFragment" extra names
        // UserSelectionFragment.
        assertEquals(UserSelectionFragment.class, selection.getIntent().getSerializableExtra("targetFragment"));
        RecyclerView colleagues = selection.findViewById(R.id.recycler_view);
        // The colleagues only: not the own user, not the placeholder for unknown users.
        assertEquals(List.of("Ines Varga", "On the road", "Otto Brenner", "Pavel Kern"), StandIn.texts(colleagues));
        Menu menu = shadowOf(selection).getOptionsMenu();
        // With nobody picked the apply item is disabled; the menu object read here is checked
        // again after the pick.
        assertFalse(menu.findItem(R.id.action_apply).isEnabled());

        ChatSteps.row(colleagues, "Ines Varga").performClick();
        assertTrue(menu.findItem(R.id.action_apply).isEnabled());
        // performIdentifierAction runs the apply item as a tap would, and this starts the creation
        // request.
        menu.performIdentifierAction(R.id.action_apply, 0);
        TopBarActivity chat = StandIn.next(TopBarActivity.class);
        // After a successful creation the chat opens as another TopBarActivity with ChatFragment
        // as its target fragment.
        assertEquals(ChatFragment.class, chat.getIntent().getSerializableExtra("targetFragment"));
        assertTrue(StandIn.waitFor(() -> StandIn.texts(chat).contains("Ines Varga")));
        // The selection screen finishes once the chat is open, so back does not return to the
        // pick.
        assertTrue(selection.isFinishing());
        // The new conversation also appears in the chats tab under the colleague's name.
        ChatSteps.row(chats, "Ines Varga");

        // User 2 logs in on a separate device, and the server lists exactly one partner for them.
        // This proves the conversation exists on the server.
        try (OtherDevice ines = new OtherDevice(StandIn.user(2))) {
            assertEquals(List.of("Mara"), ChatSteps.partners(ines));
        }
    }

    @Test
    public void failedCreationShowsErrorAndLeavesThePickOpen() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(0));
        ChatSteps.tab(main, 1, ConversationsFragment.class);
        main.findViewById(R.id.floatingButton).performClick();
        TopBarActivity selection = StandIn.next(TopBarActivity.class);
        ChatSteps.row(selection.findViewById(R.id.recycler_view), "Pavel Kern").performClick();
        // The server is stopped after the pick but before apply, so only the creation request
        // fails.
        servers.get(servers.size() - 1).stop();
        Menu menu = shadowOf(selection).getOptionsMenu();
        menu.performIdentifierAction(R.id.action_apply, 0);
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(selection.getString(R.string.error)));
        // On failure the pick stays open and the apply item is enabled again. The progress bar is
        // hidden, so the user can retry.
        assertFalse(selection.isFinishing());
        assertTrue(menu.findItem(R.id.action_apply).isEnabled());
        assertFalse(selection.findViewById(R.id.progressBar).isShown());
    }
}
