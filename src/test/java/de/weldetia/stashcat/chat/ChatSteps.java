// Shared steps of the chat job tests: tabs, rows, the chat screen's action mode, the send service.
package de.weldetia.stashcat.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPopupMenu;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.database.MessageDatabase;
import de.weldetia.stashcat.other.SendService;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

public final class ChatSteps {
    private ChatSteps() {
    }

    /** The test's own stand-in, the app pointed at it. */
    public static StandInServer ownServer() throws Exception {
        return StandIn.connect(StandInServer.start());
    }

    /** Selects the main screen's tab and returns its page. */
    public static <T extends Fragment> T tab(MainActivity main, int index, Class<T> type) {
        main.getTabBar().getTabAt(index).select();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    public static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.recyclerView);
    }

    /** The row of the list that shows the text (waited for). */
    public static View row(RecyclerView list, String text) {
        View[] found = {null};
        StandIn.waitFor(() -> (found[0] = findRow(list, text)) != null);
        if (found[0] == null) throw new AssertionError("no row " + text + " in " + StandIn.texts(list));
        return found[0];
    }

    public static View findRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StandIn.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** The titles of the latest popup menu's items. */
    public static List<String> popupItems() {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup == null) throw new AssertionError("no popup");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) titles.add(popup.getMenu().getItem(i).getTitle().toString());
        return titles;
    }

    /** Picks the item with the title from the latest popup menu. */
    public static void popupItem(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup == null) throw new AssertionError("no popup");
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (title.equals(item.getTitle().toString())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /** The shown lists of the window, in layout order. */
    public static List<RecyclerView> lists(View view, List<RecyclerView> out) {
        if (!view.isShown()) return out;
        if (view instanceof RecyclerView) out.add((RecyclerView) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** Opens the conversation from the chats tab (tap on the row's touch area); returns the chat screen. */
    public static TopBarActivity openConversation(MainActivity main, String title) {
        row(list(tab(main, 1, de.weldetia.stashcat.chatlist.ConversationsFragment.class)), title).findViewById(R.id.touchArea).performClick();
        TopBarActivity chat = StandIn.next(TopBarActivity.class);
        if (chat == null) throw new AssertionError("no chat opened for " + title);
        return chat;
    }

    public static RecyclerView messages(Activity chat) {
        return chat.findViewById(R.id.messages);
    }

    /** Long-presses the message showing the text and waits for the action mode's item; returns it. */
    public static View action(Activity chat, String message, String item) {
        row(messages(chat), message).findViewById(R.id.tvMessage).performLongClick();
        View[] found = {null};
        StandIn.waitFor(() -> (found[0] = actionItem(chat.getWindow().getDecorView(), item)) != null);
        if (found[0] == null) throw new AssertionError("no action " + item + " for " + message);
        return found[0];
    }

    /** The titles of the shown action mode's items. */
    public static List<String> actionItems(View view, List<String> out) {
        if (!view.isShown()) return out;
        if (view.getClass().getName().endsWith("ActionMenuItemView")) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) actionItems(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    public static View actionItem(View view, String title) {
        if (!view.isShown()) return null;
        if (view.getClass().getName().endsWith("ActionMenuItemView") && ((TextView) view).getText().toString().equals(title)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = actionItem(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Runs the send service the app started (as the system would) until the queue of unsent messages is empty; the
     * service is ended after, so the next test's app starts its own.
     */
    public static void deliver() {
        ServiceController<SendService> service = startSendService();
        try {
            if (!StandIn.waitFor(() -> new MessageDatabase(RuntimeEnvironment.getApplication()).getUnsentMessages().isEmpty())) {
                throw new AssertionError("unsent messages left");
            }
        } finally {
            service.destroy();
        }
    }

    public static ServiceController<SendService> startSendService() {
        Intent[] started = {null};
        StandIn.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        if (started[0] == null) throw new AssertionError("no send service started");
        return Robolectric.buildService(SendService.class, started[0]).create().startCommand(0, 1);
    }

    /** The texts of a conversation's newest messages at the server, as the other device sees them (not marking them read). */
    public static List<String> serverTexts(OtherDevice device, long conversationId) throws Exception {
        JSONArray messages = serverMessages(device, conversationId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) texts.add(messages.getJSONObject(i).getString("text"));
        return texts;
    }

    public static JSONArray serverMessages(OtherDevice device, long conversationId) throws Exception {
        return device.post("/message/content", "conversation_id", "" + conversationId, "source", "conversation", "limit", "20",
                "offset", "0", "preview", "1").getJSONArray("messages");
    }

    /** The first names of the device user's partners in one-to-one conversations at the server. */
    public static List<String> partners(OtherDevice device) throws Exception {
        JSONArray conversations = device.post("/message/conversations").getJSONArray("conversations");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < conversations.length(); i++) {
            JSONArray others = conversations.getJSONObject(i).getJSONArray("members");
            if (others.length() == 1) names.add(others.getJSONObject(0).getString("first_name"));
        }
        return names;
    }

    /** The server's JSON of the message with the text in the conversation. */
    public static JSONObject serverMessage(OtherDevice device, long conversationId, String text) throws Exception {
        JSONArray messages = serverMessages(device, conversationId);
        for (int i = 0; i < messages.length(); i++) if (messages.getJSONObject(i).getString("text").equals(text)) return messages.getJSONObject(i);
        throw new AssertionError("no message " + text + " at the server");
    }
}
