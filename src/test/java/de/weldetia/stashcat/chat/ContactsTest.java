// The contacts tab shows the company's groups, a group its members; a member's profile, and a message to them.
package de.weldetia.stashcat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import de.weldetia.stashcat.chatlist.ContactsFragment;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /**
     * Holds every server that connectOwn adds, one per test, so stopOwn can stop each of them once
     * the last test of the class has run.
     */
    private static final List<StandInServer> servers = new ArrayList<>();

    @Before
    public void connectOwn() throws Exception {
        // Each test gets the server that ChatSteps.ownServer returns; it is added to the list and
        // is stopped only in stopOwn, not after the test.
        servers.add(ChatSteps.ownServer());
    }

    @AfterClass
    public static void stopOwn() {
        for (StandInServer server : servers) server.stop();
    }

    @Test
    public void groupsThenMembersThenBackToGroups() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(0));
        // Tab 2 must hold a ContactsFragment; its RecyclerView serves both the group list and,
        // after a click, the member list.
        RecyclerView list = ChatSteps.list(ChatSteps.tab(main, 2, ContactsFragment.class));
        // The group row is found before the texts are compared, so the comparison sees the filled
        // list. The texts alternate group name and member count for three groups.
        ChatSteps.row(list, "Office");
        assertEquals(List.of("All", "3 members", "Boat crew", "3 members", "Office", "2 members"), StandIn.texts(list));

        // "All" has the id -companyId (-1 here): its members show, and a member opens the profile.
        ChatSteps.row(list, "All").performClick();
        // The last member row is found before the member texts are read, so the list is already
        // swapped to members.
        ChatSteps.row(list, "Otto Brenner");
        // The member list shows four texts: each member's name, and one status line under one of
        // them.
        assertEquals(List.of("Ines Varga", "On the road", "Otto Brenner", "Pavel Kern"), StandIn.texts(list));
        ChatSteps.row(list, "Ines Varga").performClick();
        // The profile opens as a new TopBarActivity that shows the clicked member's name.
        assertTrue(StandIn.texts(StandIn.next(TopBarActivity.class)).contains("Ines Varga"));
        // Back from the profile, then back in main, must lead to the groups again rather than
        // leave the activity; the next two asserts check both parts.
        main.onBackPressed();
        assertTrue(StandIn.waitFor(() -> StandIn.texts(list).contains("Boat crew")));
        assertFalse(main.isFinishing());
    }

    @Test
    public void memberProfileSendsToNewConversation() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(0));
        RecyclerView list = ChatSteps.list(ChatSteps.tab(main, 2, ContactsFragment.class));
        ChatSteps.row(list, "Office").performClick();
        ChatSteps.row(list, "Ines Varga").performClick();
        TopBarActivity profile = StandIn.next(TopBarActivity.class);
        assertEquals(ContactFragment.class, profile.getIntent().getSerializableExtra("targetFragment"));
        assertTrue(StandIn.texts(profile).containsAll(List.of("Ines Varga", "On the road")));

        profile.findViewById(R.id.bn_send_message).performClick();
        assertTrue(StandIn.waitFor(() -> profile.findViewById(R.id.messages) != null));
        assertTrue(StandIn.waitFor(() -> StandIn.texts(profile).containsAll(List.of("Ines Varga", "[" + profile.getString(R.string.send_message) + "]"))));
        try (OtherDevice ines = new OtherDevice(StandIn.user(2))) {
            assertEquals(List.of("Mara"), ChatSteps.partners(ines));
        }
    }
}
