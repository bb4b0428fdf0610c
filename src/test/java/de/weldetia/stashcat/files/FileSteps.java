// Shared steps of the file job tests: the files tab and its rows, a channel chat, the system picker
// answering the app, the send service the system runs, and checks at the server stand-in through another device.
package de.weldetia.stashcat.files;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.chatlist.ChannelsFragment;
import de.weldetia.stashcat.chatlist.FilesFragment;
import de.weldetia.stashcat.globals.AppDirs;
import de.weldetia.stashcat.other.SendService;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;

/**
 * Steps used by several file tests. Each step waits for the app instead of sleeping, and fails
 * with an AssertionError when the expected screen or row never comes.
 */
final class FileSteps {
    private FileSteps() {
    }

    /** Logs Mara in (storage, camera, microphone allowed) and shows the main screen's files tab. */
    static MainActivity filesTab() throws Exception {
        MainActivity main = logIn();
        main.getTabBar().getTabAt(3).select();
        StandIn.waitFor(() -> cloudList(main).isShown());
        return main;
    }

    /** Logs Mara in; the app may use storage, camera and microphone. */
    static MainActivity logIn() throws Exception {
        // Granted before logIn, so the screens opened from the main screen already find storage,
        // camera and microphone allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return (MainActivity) StandIn.logIn(StandIn.user(0));
    }

    static RecyclerView cloudList(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FilesFragment) return f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no files tab");
    }

    /** The row whose title starts with the text (waited for); null if none comes. */
    static View row(RecyclerView list, String title) {
        View[] found = {null};
        // A lambda can only capture effectively final locals, so this one-slot array carries the
        // found row out of the wait.
        StandIn.waitFor(() -> (found[0] = findRow(list, title)) != null);
        return found[0];
    }

    static View findRow(RecyclerView list, String title) {
        // Only laid-out children are searched, so a row scrolled out of the list is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView text = list.getChildAt(i).findViewById(R.id.title);
            // The title is matched by prefix, and the first child that matches wins. Unique names
            // keep an earlier test's row from matching.
            if (text != null && text.getText().toString().startsWith(title)) return list.getChildAt(i);
        }
        return null;
    }

    /** Opens the channel from the channels tab (tap on its row); returns the chat screen. */
    static TopBarActivity openChannel(MainActivity main, String name) {
        RecyclerView channels = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChannelsFragment) channels = f.getView().findViewById(R.id.recyclerView);
        }
        View row = row(channels, name);
        if (row == null) throw new AssertionError("no channel " + name);
        row.findViewById(R.id.touchArea).performClick();
        TopBarActivity chat = StandIn.next(TopBarActivity.class);
        StandIn.waitFor(() -> StandIn.texts(chat).contains(name));
        return chat;
    }

    /** The FAB of the files tab, then the entry of its upload sheet (R.id.folder, R.id.upload, R.id.camera). */
    static void uploadSheet(MainActivity main, int entry) {
        main.findViewById(R.id.floatingButton).performClick();
        // The latest dialog may be an older one that was already dismissed, so the wait also
        // requires it to be showing.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(entry).performClick();
    }

    /** Uploads a new file through the files tab (FAB, "Upload file", the picker returns it); waits for its row. */
    static View upload(MainActivity main, String name, byte[] data) throws Exception {
        uploadSheet(main, R.id.upload);
        pick(main, file(name, data));
        // The name must contain a dot, or substring(0, -1) throws. The row is matched by the name
        // without its extension.
        View row = row(cloudList(main), name.substring(0, name.lastIndexOf('.')));
        if (row == null) throw new AssertionError("no row for the upload " + name);
        // the app keeps the uploaded file as its local copy, encrypted
        File encrypted = AppDirs.getEncryptedDownloadsDir();
        String prefix = name.substring(0, name.lastIndexOf('.'));
        // list() is null while the directory is missing. A name ending in "Encrypting" does not
        // count.
        StandIn.waitFor(() -> encrypted.list() != null && java.util.Arrays.stream(encrypted.list()).anyMatch(n -> n.contains(prefix) && !n.endsWith("Encrypting")));
        return row;
    }

    /** A file of the device (cache dir) with the bytes. */
    static File file(String name, byte[] data) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** The picker the shown activity started returns the file (as a file:// Uri); returns the request it answered. */
    static ShadowActivity.IntentForResult pick(Activity shown, File file) {
        return answer(shown, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * The outside activity the shown one started for a result answers: while it is open the app is covered (paused,
     * stopped); then the result is delivered and the app's screen comes back.
     */
    static ShadowActivity.IntentForResult answer(Activity shown, int resultCode, Intent data) {
        // This consumes the request, so a second call answers the next one.
        ShadowActivity.IntentForResult request = shadowOf(shown).getNextStartedActivityForResult();
        if (request == null) throw new AssertionError("nothing was started for a result");
        StandIn.background();
        // The result is delivered while the app is covered, because the platform calls
        // onActivityResult before onResume.
        shadowOf(shown).receiveResult(request.intent, resultCode, data);
        StandIn.foreground();
        return request;
    }

    /** The system runs the send service the app started (it sends the queued messages) until it stops itself. */
    static void runSendService() {
        Intent[] started = {null};
        StandIn.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        if (started[0] == null) throw new AssertionError("the send service was not started");
        // Flags 0 and start id 1 stand for the first start command this service instance gets.
        ServiceController<SendService> service = Robolectric.buildService(SendService.class, started[0]).create().startCommand(0, 1);
        StandIn.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // Destroyed only after it has stopped itself, as the system would do.
        service.destroy();
    }

    /** The newest message of the channel as the server holds it, read through another device of Mara's. */
    static JSONObject newestMessage(long channelId) throws Exception {
        try (OtherDevice other = new OtherDevice(StandIn.user(0))) {
            JSONArray messages = other.post("/message/content", "channel_id", Long.toString(channelId), "source", "channel",
                    "limit", "1", "preview", "1").getJSONArray("messages");
            // With limit 1 there is at most one message. An empty channel makes getJSONObject(0)
            // throw.
            return messages.getJSONObject(0);
        }
    }

    /** Picks the options menu item with the title, as a tap on it would (its own listener, else the activity's). */
    static void menuItem(Activity activity, String title) {
        RoboMenu menu = new RoboMenu(activity);
        // Create, then prepare, as the framework does before showing the menu, so that prepare's
        // enabling and hiding of items is applied.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        MenuItem item = null;
        // If two items share the title, the last one wins.
        for (int i = 0; i < menu.size(); i++) if (title.equals(menu.getItem(i).getTitle().toString())) item = menu.getItem(i);
        if (item == null) throw new AssertionError("no menu item " + title);
        if (!item.isEnabled()) throw new AssertionError("menu item disabled: " + item.getTitle());
        try {
            // RoboMenuItem keeps the listener in a private field. If that field is renamed, the
            // NoSuchFieldException becomes an AssertionError.
            java.lang.reflect.Field field = RoboMenuItem.class.getDeclaredField("menuItemClickListener");
            field.setAccessible(true);
            MenuItem.OnMenuItemClickListener listener = (MenuItem.OnMenuItemClickListener) field.get(item);
            // As on a device, a listener that returns true consumes the tap, and the activity's
            // onOptionsItemSelected is skipped.
            if (listener == null || !listener.onMenuItemClick(item)) activity.onOptionsItemSelected(item);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A file or folder name no earlier test used (a suffix before the extension). */
    static String unique(String name) {
        // Without a dot the suffix goes at the end and nothing follows it.
        int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
        // The suffix is at most six base-36 characters, because the remainder is below 10^9. A
        // remainder of 123456789 turns "tides.txt" into "tides21i3v9.txt".
        return name.substring(0, dot) + Long.toString(System.nanoTime() % 1_000_000_000L, 36) + name.substring(dot);
    }

    /** waitFor on a check that asks the server. */
    static boolean serverHolds(Check check) {
        // The check may throw checked exceptions. They come back as an AssertionError with the
        // cause, so a failing server call fails the test.
        return StandIn.waitFor(() -> {
            try {
                return check.holds();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    interface Check {
        boolean holds() throws Exception;
    }
}
