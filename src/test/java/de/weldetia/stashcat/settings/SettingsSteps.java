// Steps the settings tests share: the preferences opened from the main screen, rows, switches, dialogs, menu items.
package de.weldetia.stashcat.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

final class SettingsSteps {
    private SettingsSteps() {
    }

    private static final Set<StandInServer> keyed = new HashSet<>();

    /**
     * Points the app at the test class's own stand-in, where Mara and Otto have key pairs (protected with their
     * passwords), so signing in asks for no encryption set-up and no other test sees the settings changed here.
     */
    static void connect(StandInServer own) throws Exception {
        StandIn.connect(own);
        if (keyed.add(own)) {
            // These are the two seeded users, 0 and 1.
            for (int user = 0; user < 2; user++) {
                new OtherDevice(StandIn.user(user)).storeKeyPair(StandIn.user(user).getString("password"));
            }
        }
    }

    /** Logs the seeded user in (its private key unlocked) and opens the preferences from the main screen's overflow menu. */
    static Activity preferences(int user) throws Exception {
        Activity main = StandIn.logIn(StandIn.user(user));
        // Waiting for the unlocked private key makes sure the login has finished before the
        // preferences open.
        assertTrue(StandIn.waitFor(() -> App.getAppComponent().getAuthSettings().getPrivateKey() != null));
        return preferences(main);
    }

    /** Opens the preferences from the main screen's overflow menu. */
    static Activity preferences(Activity main) throws Exception {
        // Item 1 of the main screen's menu opens the preferences.
        assertTrue(shadowOf(main).clickMenuItem(1));
        Activity preferences = StandIn.next();
        settle();
        return preferences;
    }

    /** Taps the view and lets the screen settle. */
    static void tap(View view) {
        // A hidden view fails here rather than taking a click no user could make.
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        settle();
    }

    /** Taps the shown text (exactly that text) under the root: the nearest clickable view holding it. */
    static void tapText(View root, String text) {
        View found = find(root, text);
        assertTrue("no text " + text + " in " + StandIn.texts(root), found != null);
        while (!found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        tap(found);
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped, and the first match in depth-first child order wins.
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

    /** A finger on the view, then a tap (for switches that only answer after a touch). */
    static void touchAndTap(View view) {
        long now = SystemClock.uptimeMillis();
        // DOWN then CANCEL marks the view as touched without producing a click of its own; the tap
        // follows.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        tap(view);
    }

    /** Runs the main looper for a moment (its clock too, by 600 ms), so posted work and quick answers of the stand-in arrive. */
    static void settle() {
        // Half a second of wall time lets answers arrive on other threads. Then 600 ms of looper
        // time lets delayed posts run.
        long end = System.currentTimeMillis() + 500;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The dialog shown last (waited for). */
    static Dialog dialog() {
        assertTrue("no dialog", StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /** The activity's options menu as its fragments build it now (build it before the screen enables items in it). */
    static Menu optionsMenu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        // The screen keeps the items it is handed here, so a menu built later would not see its
        // changes.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Taps the menu item as the action bar does: its own click listener, else the activity's item selection. */
    static void tapItem(Activity activity, MenuItem item) {
        assertTrue("disabled: " + item.getTitle(), item.isEnabled());
        RoboMenuItem robo = (RoboMenuItem) item;
        // An item without its own listener goes to the activity, as the action bar would send it.
        if (!clickListenerSet(robo)) activity.onOptionsItemSelected(item);
        else robo.click();
        settle();
    }

    private static boolean clickListenerSet(RoboMenuItem item) {
        try {
            // The listener is private in RoboMenuItem; if the field has another name, this throws
            // an AssertionError.
            java.lang.reflect.Field f = RoboMenuItem.class.getDeclaredField("menuItemClickListener");
            f.setAccessible(true);
            return f.get(item) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
