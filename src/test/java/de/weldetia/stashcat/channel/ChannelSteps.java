// Shared steps of the channel job tests: rows, dialogs and menus of the app's screens, and channel calls through another
// device (testing.OtherDevice) to set up and check at the server stand-in what the app did.
package de.weldetia.stashcat.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.CryptoActivity;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.chatlist.ChannelsFragment;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;

/**
 * Static helpers for the channel tests only, so the private constructor keeps it from being
 * instantiated.
 */
final class ChannelSteps {
    private ChannelSteps() {
    }

    /** The channels tab of the main screen. */
    static ChannelsFragment channelsTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ChannelsFragment) return (ChannelsFragment) f;
        throw new AssertionError("no channels tab");
    }

    /** The row of the list that shows the text (waited for). */
    static View row(RecyclerView list, String text) {
        View[] found = {null};
        // The one-slot array carries the row out of the lambda, which can only capture an
        // effectively final holder. waitFor can return without a row, so the null check after it
        // is what fails the test.
        StandIn.waitFor(() -> (found[0] = findRow(list, text)) != null);
        if (found[0] == null) throw new AssertionError("no row " + text + " in " + StandIn.texts(list));
        return found[0];
    }

    static View findRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // This matches if any text in the row contains the given text. Only rows laid out as
            // children right now are searched, so a row scrolled out of view is not found.
            if (StandIn.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * StandIn.next(), passing over the key-generation screen (CryptoActivity) the app may start at any time for a user
     * without a key pair: the user leaves it, and the screen the job started comes next.
     */
    static Activity next() throws Exception {
        Activity next = StandIn.next();
        // This is a loop because the key screen may come up more than once. A null from
        // StandIn.next() ends the loop and is returned as is.
        while (next instanceof CryptoActivity) {
            next.finish();
            next = StandIn.next();
        }
        return next;
    }

    /** Opens the channel from the channels tab (tap on the row's touch area); returns the chat screen. */
    static Activity openChat(MainActivity main, String name) throws Exception {
        // The tap goes to the row's touchArea view, not to the row view itself.
        row(channelList(main), name).findViewById(R.id.touchArea).performClick();
        Activity chat = next();
        if (chat == null) throw new AssertionError("no chat opened for " + name);
        StandIn.waitFor(() -> StandIn.texts(chat).contains(name));
        return chat;
    }

    static RecyclerView channelList(MainActivity main) {
        return channelsTab(main).getView().findViewById(R.id.recyclerView);
    }

    /** Clicks the view that shows the text (or the nearest clickable view around it). */
    static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no " + text + " in " + StandIn.texts(root));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    static View find(View view, String text) {
        // A hidden view and its whole subtree are skipped. Unlike findRow, the text must equal the
        // TextView's full text.
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The window of the dialog fragment with the tag (waited for). */
    static View dialogFragment(FragmentActivity activity, String tag) {
        StandIn.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog == null) throw new AssertionError("no dialog " + tag);
        // The fragment can be added before its dialog is created or shown, so this waits for both.
        StandIn.waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** The latest shown dialog (AlertDialog or plain Dialog). */
    static Dialog latestDialog() {
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the item with the title from the latest popup menu. */
    static void popupItem(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup == null) throw new AssertionError("no popup");
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                // Calls the popup's listener directly. The item's enabled state is not checked,
                // and the popup is not dismissed.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /** The activity's options menu as its fragments build it now. */
    static Menu optionsMenu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        // A fresh menu is built on each call, so titles reflect the activity's state now rather
        // than the last tap.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Picks the options menu item with the title, as a tap on it would. */
    static void menuItem(Activity activity, String title) {
        Menu menu = optionsMenu(activity);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(item.getTitle().toString())) {
                if (!item.isEnabled()) throw new AssertionError("menu item disabled: " + title);
                // as the platform's menu does: the item's own click listener first, else the activity (and its fragments)
                MenuItem.OnMenuItemClickListener listener = itemListener(item);
                // A listener that returns false falls through to onOptionsItemSelected, just as
                // when no listener is set.
                if (listener == null || !listener.onMenuItemClick(item)) activity.onOptionsItemSelected(item);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static MenuItem.OnMenuItemClickListener itemListener(MenuItem item) {
        try {
            // Reads a private field of RoboMenuItem. If Robolectric renames it, every menuItem
            // call fails with this AssertionError.
            java.lang.reflect.Field field = RoboMenuItem.class.getDeclaredField("menuItemClickListener");
            field.setAccessible(true);
            return (MenuItem.OnMenuItemClickListener) field.get(item);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static List<String> menuTitles(Activity activity) {
        Menu menu = optionsMenu(activity);
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    /** Creates a channel of company 1 as the device's user, with the extra params (type, password, ...); returns its id. */
    static long createChannel(OtherDevice device, String name, String... extra) throws Exception {
        // Params alternate name and value, so extra must have an even length. For example, extra
        // ("type", "public") gives 6 entries: company, 1, channel_name, name, type, public.
        String[] params = new String[extra.length + 4];
        params[0] = "company";
        params[1] = "1";
        params[2] = "channel_name";
        params[3] = name;
        System.arraycopy(extra, 0, params, 4, extra.length);
        return device.post("/channels/create", params).getJSONObject("channel").getLong("id");
    }

    /** The channel as the server shows it to the device's user. */
    static JSONObject channel(OtherDevice device, long id) throws Exception {
        return device.post("/channels/info", "channel_id", Long.toString(id)).getJSONObject("channels");
    }

    /** Ids of the channel's members at the server. */
    static List<Long> members(OtherDevice device, long id) throws Exception {
        JSONArray members = channel(device, id).getJSONArray("members");
        List<Long> ids = new java.util.ArrayList<>();
        for (int i = 0; i < members.length(); i++) ids.add(members.getJSONObject(i).getLong("id"));
        return ids;
    }

    /** waitFor on a check that asks the server. */
    static boolean waitFor(Check check) {
        return StandIn.waitFor(() -> {
            try {
                return check.holds();
            } catch (Exception e) {
                // Checked exceptions from the server call fail the test at once instead of
                // counting as "not yet".
                throw new AssertionError(e);
            }
        });
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** A channel name no earlier test used. */
    static String unique(String prefix) {
        // The remainder below 10^9 in base 36 is at most 6 characters. A remainder of 123456789
        // gives "Menu 21i3v9". Uniqueness rests on the clock alone.
        return prefix + " " + Long.toString(System.nanoTime() % 1_000_000_000L, 36);
    }
}
