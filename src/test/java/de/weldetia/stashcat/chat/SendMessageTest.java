// Sending a text message from the chat screen; without a connection it waits in the queue and goes out when the
// connection is back.
package de.weldetia.stashcat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.database.MessageDatabase;
import de.weldetia.stashcat.other.SendService;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {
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
    public void typedTextIsSentToTheChat() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(0));
        TopBarActivity chat = ChatSteps.openConversation(main, "Otto Brenner");
        ChatSteps.row(ChatSteps.messages(chat), "Done, it arrives Monday.");
        try (OtherDevice otto = new OtherDevice(StandIn.user(1))) {
            // The listener is registered before any typing, so the typing event cannot be missed;
            // each queued array holds the event name at index 0.
            BlockingQueue<Object[]> typing = otto.listen("user-started-typing");
            EditText input = chat.findViewById(R.id.message_input);
            // Text of spaces only keeps the send button disabled.
            input.setText("   ");
            assertFalse(chat.findViewById(R.id.send).isEnabled());
            // The text is entered in two edits; after them the send button is enabled and typing
            // reaches the other device.
            input.setText("T");
            input.append("he varnish is here");
            assertTrue(chat.findViewById(R.id.send).isEnabled());
            // poll waits up to 20 seconds and returns null on timeout, which fails the test when
            // index 0 is read.
            assertEquals("user-started-typing", typing.poll(20, TimeUnit.SECONDS)[0]);

            chat.findViewById(R.id.send).performClick();
            ChatSteps.row(ChatSteps.messages(chat), "The varnish is here");
            // The input field is emptied after a successful send.
            assertTrue(StandIn.waitFor(() -> input.getText().length() == 0));
            ChatSteps.deliver();
            // The server's copy must carry the same text and user 0 as sender, read through the
            // other user's login.
            JSONArray messages = ChatSteps.serverMessages(otto, 1);
            assertEquals("The varnish is here", messages.getJSONObject(0).getString("text"));
            assertEquals(StandIn.user(0).getLong("id"), messages.getJSONObject(0).getJSONObject("sender").getLong("id"));
        }
    }

    @Test
    public void messageWrittenOfflineIsSentWhenTheConnectionIsBack() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(0));
        TopBarActivity chat = ChatSteps.openConversation(main, "Otto Brenner");
        ChatSteps.row(ChatSteps.messages(chat), "Done, it arrives Monday.");
        // The active network is saved here and then removed through the Robolectric shadow, so the
        // app sees no connection until it is restored.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ((EditText) chat.findViewById(R.id.message_input)).setText("Written in the cellar");
        chat.findViewById(R.id.send).performClick();
        // SendService is started only after the message is queued while offline.
        ServiceController<SendService> service = ChatSteps.startSendService();
        try (OtherDevice otto = new OtherDevice(StandIn.user(1))) {
            ChatSteps.row(ChatSteps.messages(chat), "Written in the cellar");
            // The fixed 1.5 second pause gives the service time to try. The message must then
            // still be unsent in the local database and missing on the server.
            Thread.sleep(1500);
            assertEquals(1, new MessageDatabase(chat).getUnsentMessages().size());
            assertFalse(ChatSteps.serverTexts(otto, 1).contains("Written in the cellar"));

            // With the network back, the queue must drain: no unsent rows remain and the server
            // holds the text.
            shadowOf(connectivity).setActiveNetworkInfo(network);
            assertTrue(StandIn.waitFor(() -> new MessageDatabase(chat).getUnsentMessages().isEmpty()));
            assertTrue(ChatSteps.serverTexts(otto, 1).contains("Written in the cellar"));
        } finally {
            // The network is restored and the service destroyed even when an assertion fails, so
            // nothing carries over.
            shadowOf(connectivity).setActiveNetworkInfo(network);
            service.destroy();
        }
    }

    @Test
    public void messageWaitingOfflineCannotBeSelected() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(0));
        TopBarActivity chat = ChatSteps.openConversation(main, "Otto Brenner");
        ChatSteps.row(ChatSteps.messages(chat), "Done, it arrives Monday.");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is removed so the sent message stays queued without a server id.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            ((EditText) chat.findViewById(R.id.message_input)).setText("Written in the cellar");
            chat.findViewById(R.id.send).performClick();
            // The waiting message has no server id yet: a long press tells so instead of offering the message actions.
            ChatSteps.row(ChatSteps.messages(chat), "Written in the cellar").findViewById(R.id.tvMessage).performLongClick();
            // The failure message lists any action items found, so a failed run shows what was
            // offered instead of the toast.
            assertTrue("actions offered: " + ChatSteps.actionItems(chat.getWindow().getDecorView(), new ArrayList<>()),
                    StandIn.waitFor(() -> chat.getString(R.string.note_message_not_send).equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(ChatSteps.actionItems(chat.getWindow().getDecorView(), new ArrayList<>()).isEmpty());
        } finally {
            // The network is restored even when an assertion fails.
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
    }
}
