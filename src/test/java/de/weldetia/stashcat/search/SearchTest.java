// The search from the main menu: messages, colleagues and channels matching the query; a hit opens its chat or profile.
package de.weldetia.stashcat.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.bundle.ContactFragment;
import de.weldetia.stashcat.channel.details.ChatFragment;
import de.weldetia.stashcat.chat.ChatSteps;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private static final List<StandInServer> servers = new ArrayList<>();

    @Before
    public void connectOwn() throws Exception {
        servers.add(ChatSteps.ownServer());
    }

    @AfterClass
    public static void stopOwn() {
        for (StandInServer server : servers) server.stop();
    }

    @Test
    public void messageHitOpensItsChat() throws Exception {
        TopBarActivity search = openSearch();
        ((SearchView) search.findViewById(R.id.searchview)).setQuery("varnish", false);
        RecyclerView messages = page(search, MessageSearchFragment.class);
        ChatSteps.row(messages, "Can you check the varnish order?");
        // The first two texts on the message page are expected in this order: the sender's name,
        // then the matching message.
        assertEquals(List.of("Otto Brenner", "Can you check the varnish order?"), StandIn.texts(messages).subList(0, 2));
        // Exactly one row is expected, so no other message of user 0 may contain "varnish".
        assertTrue(StandIn.waitFor(() -> messages.getChildCount() == 1));
        // A word that matches nothing leaves no hit of the previous word.
        ((SearchView) search.findViewById(R.id.searchview)).setQuery("qwzxplk", false);
        // Waiting for zero rows makes sure the old "varnish" rows are removed, not just pushed
        // down by new ones.
        assertTrue(StandIn.waitFor(() -> messages.getChildCount() == 0));
        ((SearchView) search.findViewById(R.id.searchview)).setQuery("varnish", false);

        ChatSteps.row(messages, "Can you check the varnish order?").performClick();
        TopBarActivity chat = StandIn.next(TopBarActivity.class);
        // The opened activity is told through its "targetFragment" extra which fragment to show,
        // and for a message hit that must be the chat.
        assertEquals(ChatFragment.class, chat.getIntent().getSerializableExtra("targetFragment"));
        ChatSteps.row(ChatSteps.messages(chat), "Can you check the varnish order?");
        assertTrue(StandIn.texts(chat).contains("Otto Brenner"));
    }

    @Test
    public void messageHitOpensAfterTheMessagesJustBeforeIt() throws Exception {
        // Otto is user 1 and posts into conversation 1. try-with-resources closes his device once
        // the nine messages are sent.
        try (OtherDevice otto = new OtherDevice(StandIn.user(1))) {
            // Eight filler messages, "Knot 1" to "Knot 8", come before the hit, so "Knot 8" is the
            // message just before it.
            for (int i = 1; i <= 8; i++) otto.post("/message/send", "conversation_id", "1", "target", "conversation", "text", "Knot " + i);
            otto.post("/message/send", "conversation_id", "1", "target", "conversation", "text", "The mooring line is frayed");
        }
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(0));
        // the opened chat keeps its messages on the device, where the jump to a hit reads them
        TopBarActivity chat = ChatSteps.openConversation(main, "Otto Brenner");
        ChatSteps.row(ChatSteps.messages(chat), "The mooring line is frayed");
        // The chat is closed here, so the chat checked further down is the one the search hit
        // opens.
        chat.finish();
        TopBarActivity search = openSearch(main);
        ((SearchView) search.findViewById(R.id.searchview)).setQuery("mooring", false);

        ChatSteps.row(page(search, MessageSearchFragment.class), "The mooring line is frayed").performClick();
        RecyclerView messages = ChatSteps.messages(StandIn.next(TopBarActivity.class));
        ChatSteps.row(messages, "The mooring line is frayed");
        // Finding "Knot 8" next to the hit shows that the jump loads the messages that come before
        // the hit, not only the hit itself.
        ChatSteps.row(messages, "Knot 8");
    }

    @Test
    public void colleaguesAndChannelsMatchTheName() throws Exception {
        TopBarActivity search = openSearch();
        // "o" also matches the placeholder for unknown users, which the user cache holds under two ids.
        ((SearchView) search.findViewById(R.id.searchview)).setQuery("o", false);
        RecyclerView channels = page(search, ChannelSearchFragment.class);
        RecyclerView users = page(search, UserSearchFragment.class);
        ChatSteps.row(channels, "Workshop");
        // containsAll rather than equals, because more channels may match "o" than these two.
        assertTrue(StandIn.texts(channels).containsAll(List.of("Boat repairs", "Workshop")));
        ChatSteps.row(users, "Otto Brenner").performClick();
        TopBarActivity profile = StandIn.next(TopBarActivity.class);
        assertEquals(ContactFragment.class, profile.getIntent().getSerializableExtra("targetFragment"));
        assertTrue(StandIn.texts(profile).contains("Otto Brenner"));
    }

    private static TopBarActivity openSearch() throws Exception {
        // Each call logs user 0 in again and opens the search from that main screen.
        return openSearch((MainActivity) StandIn.logIn(StandIn.user(0)));
    }

    private static TopBarActivity openSearch(MainActivity main) {
        // This fires the options-menu item with id 0 and no flags. The assertion below checks that
        // it opens the search pager.
        shadowOf(main).getOptionsMenu().performIdentifierAction(0, 0);
        TopBarActivity search = StandIn.next(TopBarActivity.class);
        assertEquals(SearchPagerFragment.class, search.getIntent().getSerializableExtra("targetFragment"));
        return search;
    }

    private static RecyclerView page(TopBarActivity search, Class<? extends Fragment> type) {
        // Looks through the pager's child fragments and takes the first one of the given type. Its
        // view's list is the page's result list.
        for (Fragment f : search.getCurrentFragment().getChildFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView().findViewById(R.id.recyclerView);
        // A missing page fails the test with its name, for example "no page UserSearchFragment".
        throw new AssertionError("no page " + type.getSimpleName());
    }
}
