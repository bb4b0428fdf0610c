// Reading a chat: its messages, older ones on scrolling up, read receipts, new messages and typing from the socket.
package de.weldetia.stashcat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReadChatTest {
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
    public void chatShowsNewestPagesOlderAndMarksRead() throws Exception {
        // The second device is logged in as user 1, who writes into conversation 1 before the app
        // has even logged in.
        try (OtherDevice otto = new OtherDevice(StandIn.user(1))) {
            // Seventy messages are more than the first page holds, so the older seeded messages
            // are left out at first.
            for (int i = 0; i < 70; i++) send(otto, 1, "Crate " + i);
            MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(0));
            TopBarActivity chat = ChatSteps.openConversation(main, "Otto Brenner");
            RecyclerView messages = ChatSteps.messages(chat);
            // The newest message, "Crate 69", is on the first page; the next line checks the
            // header name and the partner's status.
            ChatSteps.row(messages, "Crate 69");
            assertTrue(StandIn.texts(chat).containsAll(List.of("Otto Brenner", "Offline")));
            assertNull(ChatSteps.findRow(messages, "Can you check the varnish order?"));

            // Scrolling to the adapter's last position is what brings in the next, older page
            // here.
            messages.smoothScrollToPosition(messages.getAdapter().getItemCount() - 1);
            ChatSteps.row(messages, "Can you check the varnish order?");
            // 72 is the 70 sent messages plus the two the conversation held before, so the older
            // page reached the start of the conversation.
            assertEquals(72, messages.getAdapter().getItemCount());
            // A read receipt is seen by the server as an entry for user 0's id in the newest
            // message's "seen" list.
            assertTrue(StandIn.waitFor(() -> seenBy(otto, "Crate 69", StandIn.user(0).optLong("id"))));
        }
    }

    @Test
    public void messagesAndTypingFromTheSocketShowInTheOpenChat() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(0));
        TopBarActivity chat = ChatSteps.openConversation(main, "Otto Brenner");
        RecyclerView messages = ChatSteps.messages(chat);
        ChatSteps.row(messages, "Done, it arrives Monday.");
        // A second login of user 0 checks that the user's own messages written elsewhere also
        // arrive through the socket.
        try (OtherDevice otto = new OtherDevice(StandIn.user(1)); OtherDevice maraElsewhere = new OtherDevice(StandIn.user(0))) {
            send(otto, 1, "Fresh varnish is in");
            ChatSteps.row(messages, "Fresh varnish is in");
            send(maraElsewhere, 1, "Thanks, I will fetch it");
            ChatSteps.row(messages, "Thanks, I will fetch it");
            assertTrue(StandIn.waitFor(() -> seenBy(otto, "Fresh varnish is in", StandIn.user(0).optLong("id"))));

            // The server pushes a user-started-typing event into this test's conversation; the
            // chat must show the indicator with the typing user's first name.
            servers.get(servers.size() - 1).emit(1, "user-started-typing", "conversation", 1L, 2L);
            assertTrue(StandIn.waitFor(() -> chat.findViewById(R.id.fl_is_typing).isShown()));
            assertEquals(List.of("Otto is typing"), StandIn.texts(chat.findViewById(R.id.fl_is_typing)));
        }
    }

    /**
     * Posts to /message/send as form fields; the conversation id is sent as a string, and the
     * target is always "conversation".
     */
    private static void send(OtherDevice device, long conversation, String text) throws Exception {
        device.post("/message/send", "conversation_id", "" + conversation, "target", "conversation", "text", text);
    }

    /**
     * Finds the message by its text on the server and scans its "seen" entries for userId. Any
     * exception becomes an AssertionError, so the method declares no checked exception and can be
     * called inside the waitFor lambdas.
     */
    private static boolean seenBy(OtherDevice device, String text, long userId) {
        try {
            JSONArray seen = ChatSteps.serverMessage(device, 1, text).getJSONArray("seen");
            for (int i = 0; i < seen.length(); i++) if (seen.getJSONObject(i).getLong("user_id") == userId) return true;
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
