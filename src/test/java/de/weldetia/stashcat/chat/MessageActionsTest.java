// The actions on a long-pressed message: like, mark, copy, info (who has read it) and forward to another chat.
package de.weldetia.stashcat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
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
import org.robolectric.shadows.ShadowToast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.bundle.extras.ConversationListFragment;
import de.weldetia.stashcat.bundle.extras.ShareFragment;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

/**
 * Runs under Robolectric with the StandIn rule; the servers that connectOwn starts pile up in a
 * static list and are stopped all together in stopOwn after the last test, not at the end of each
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {
    /**
     * likes() looks this text up in conversation 1 at the server, so it must match that
     * conversation's message exactly; MARAS is a second message that the logged-in user sees in
     * the same chat.
     */
    private static final String OTTOS = "Can you check the varnish order?";
    private static final String MARAS = "Done, it arrives Monday.";

    @Rule
    public final StandIn standIn = new StandIn();
    private static final List<StandInServer> servers = new ArrayList<>();

    @Before
    public void connectOwn() throws Exception {
        // Each test gets a freshly started server that the app is pointed at, so the likes, marks
        // and forwards of one test are not seen by the next.
        servers.add(ChatSteps.ownServer());
    }

    @AfterClass
    public static void stopOwn() {
        for (StandInServer server : servers) server.stop();
    }

    @Test
    public void likeAndMarkReachTheServer() throws Exception {
        // Logs in as user 0 and opens the one-to-one chat that is listed under user 1's name.
        TopBarActivity chat = ChatSteps.openConversation((MainActivity) StandIn.logIn(StandIn.user(0)), "Otto Brenner");
        // The try-with-resources closes the second session at the end; it reads the server as user
        // 1.
        try (OtherDevice otto = new OtherDevice(StandIn.user(1))) {
            ChatSteps.action(chat, OTTOS, "Like").performClick();
            // The like reaches the server asynchronously, so the count is polled until it is
            // exactly 1; a check made at once could still see 0.
            assertTrue(StandIn.waitFor(() -> likes(otto) == 1));

            ChatSteps.action(chat, OTTOS, "Mark").performClick();
            // a long press shows the actions of the message as the list holds it: pressed again until the mark's answer is in
            assertTrue(StandIn.waitFor(() -> {
                // Once the list holds the marked message, its action mode offers "Remove mark" in
                // place of "Mark", and the wait ends.
                if (ChatSteps.actionItem(chat.getWindow().getDecorView(), "Remove mark") != null) return true;
                ChatSteps.row(ChatSteps.messages(chat), OTTOS).findViewById(R.id.tvMessage).performLongClick();
                return false;
            }));
            // The same action mode also offers "Unlike", so the like from above is still in place
            // after the mark.
            assertTrue(ChatSteps.actionItems(chat.getWindow().getDecorView(), new ArrayList<>()).contains("Unlike"));
        }
    }

    @Test
    public void copyPutsTheTextOnTheClipboardAndInfoShowsWhoReadIt() throws Exception {
        try (OtherDevice otto = new OtherDevice(StandIn.user(1))) {
            // Unlike ChatSteps.serverMessages, this request leaves out the preview flag, so it
            // reads the conversation as user 1; the info step below expects that user under
            // read_by.
            otto.post("/message/content", "conversation_id", "1", "source", "conversation", "limit", "20", "offset", "0");
            TopBarActivity chat = ChatSteps.openConversation((MainActivity) StandIn.logIn(StandIn.user(0)), "Otto Brenner");
            ChatSteps.action(chat, MARAS, "Copy").performClick();
            ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip's first item must hold exactly the message text.
            assertEquals(MARAS, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            // The copy also shows a toast with the message_to_clipboard text.
            assertEquals(chat.getString(R.string.message_to_clipboard), ShadowToast.getTextOfLatestToast());

            ChatSteps.action(chat, MARAS, "Info").performClick();
            // The info screen loads its readers later, so the wait needs both the reader's name
            // and the read_by label to be on screen.
            assertTrue(StandIn.waitFor(() -> StandIn.texts(chat).contains("Otto Brenner")
                    && StandIn.texts(chat).indexOf(chat.getString(R.string.read_by)) >= 0));
            List<String> info = StandIn.texts(chat);
            assertTrue(info.contains(MARAS));
            // The text that comes right after the read_by label must be the reader's name.
            assertEquals("Otto Brenner", info.get(info.indexOf(chat.getString(R.string.read_by)) + 1));
        }
    }

    @Test
    public void forwardSendsTheMessageToTheChosenChat() throws Exception {
        TopBarActivity chat = ChatSteps.openConversation((MainActivity) StandIn.logIn(StandIn.user(0)), "Otto Brenner");
        // Forward starts a second TopBarActivity; its "targetFragment" extra selects ShareFragment
        // as the page to show.
        ChatSteps.action(chat, OTTOS, "Forward").performClick();
        TopBarActivity share = StandIn.next(TopBarActivity.class);
        assertEquals(ShareFragment.class, share.getIntent().getSerializableExtra("targetFragment"));
        RecyclerView chats = null;
        // The share screen can show several lists; the one holding the group chat's row is used,
        // and if more than one holds it, the last one found wins because the loop does not stop
        // early.
        for (RecyclerView list : ChatSteps.lists(share.getWindow().getDecorView(), new ArrayList<>())) {
            if (ChatSteps.findRow(list, "Ines, Otto") != null) chats = list;
        }
        ChatSteps.row(chats, "Ines, Otto").performClick();
        // The FAB sends to the chosen chat, and the share screen then finishes.
        share.findViewById(R.id.fab).performClick();
        assertTrue(StandIn.waitFor(share::isFinishing));
        // The forward is only queued in the app; deliver runs the send service until the queue is
        // empty, so the server holds the message before it is read.
        ChatSteps.deliver();
        try (OtherDevice ines = new OtherDevice(StandIn.user(2))) {
            // Conversation 2 is the group chat; the test takes its first listed message as the
            // forwarded one.
            String forwarded = ChatSteps.serverTexts(ines, 2).get(0);
            // The forward's text is a header that begins with the sender, "@", the source chat's
            // title and an opening bracket, and the original text follows "]:" and a line break.
            assertTrue(forwarded, forwarded.startsWith("Otto Brenner@Otto Brenner ["));
            assertTrue(forwarded, forwarded.endsWith("]:\n" + OTTOS));
        }
    }

    @Test
    public void forwardSearchStaysUsableAfterLeavingTheApp() throws Exception {
        TopBarActivity chat = ChatSteps.openConversation((MainActivity) StandIn.logIn(StandIn.user(0)), "Otto Brenner");
        ChatSteps.action(chat, OTTOS, "Forward").performClick();
        TopBarActivity share = StandIn.next(TopBarActivity.class);
        View page = null;
        // The share page's child fragments include a ConversationListFragment; its view holds both
        // the list and the progress bar used below.
        for (Fragment f : share.getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof ConversationListFragment) page = f.getView();
        }
        RecyclerView list = page.findViewById(R.id.recyclerView);
        View loading = page.findViewById(R.id.progressBar);
        // Waits for the first load, so that the search filters a list that is already filled.
        ChatSteps.row(list, "Otto Brenner");
        // The test takes the SearchView's first child as its open button and its second child as
        // the query field.
        SearchView search = (SearchView) shadowOf(share).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.getChildAt(0).performClick();
        EditText query = (EditText) search.getChildAt(1);
        query.setText("Ines");
        // With the query typed, only the group chat's row is left.
        assertTrue(StandIn.waitFor(() -> StandIn.texts(list).equals(List.of("Ines, Otto"))));

        // Back in the app, the list is loaded anew while the search is still on.
        StandIn.background();
        StandIn.foreground();
        // Coming back reloads the list; the test waits for the progress bar to hide so that the
        // tap hits a reloaded row.
        assertTrue(StandIn.waitFor(() -> !loading.isShown()));
        ChatSteps.row(list, "Ines, Otto").performClick();
        TextView receivers = share.findViewById(R.id.tv_receivers);
        // A tapped row is added as a receiver, and tv_receivers shows its name.
        assertTrue(StandIn.waitFor(() -> receivers.getText().toString().trim().equals("Ines, Otto")));
        query.setText("");
        // Clearing the query shows both chats again, the group chat first, so the filter still
        // works on the reloaded data.
        assertTrue(StandIn.waitFor(() -> StandIn.texts(list).equals(List.of("Ines, Otto", "Otto Brenner"))));
    }

    /**
     * waitFor's lambda can't throw checked exceptions, so any failure while reading the server is
     * rethrown as an AssertionError.
     */
    private static int likes(OtherDevice device) {
        try {
            return ChatSteps.serverMessage(device, 1, OTTOS).getInt("likes");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
