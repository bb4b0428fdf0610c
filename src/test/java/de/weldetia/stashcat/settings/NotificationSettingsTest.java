// The notification settings: do-not-disturb windows, and push, registered at the stand-in with the instance's token
// and revoked again.
package de.weldetia.stashcat.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.ChatSteps;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.DoNotDisturbManager;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.DeviceDebug.class)
public class NotificationSettingsTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /** This class's own stand-in (see SettingsSteps.connect). */
    private static StandInServer own;

    @BeforeClass
    public static void startOwn() throws Exception {
        own = StandInServer.start();
    }

    @AfterClass
    public static void stopOwn() {
        own.stop();
    }

    @Before
    public void connectOwn() throws Exception {
        SettingsSteps.connect(own);
    }

    @Test
    public void doNotDisturbWindowIsSavedAndListed() throws Exception {
        Activity preferences = doNotDisturbList();
        // The floating button starts a new do-not-disturb window in the editor.
        SettingsSteps.tap(preferences.findViewById(R.id.floatingButton));
        // The apply item is looked up while the editor's options menu is in place, before any day
        // is changed.
        MenuItem apply = SettingsSteps.optionsMenu(preferences).findItem(R.id.action_apply);
        SettingsSteps.tap(preferences.findViewById(R.id.ll_sunday));

        SettingsSteps.tapItem(preferences, apply);

        // Each assert builds a new manager over the activity, so it reads the stored windows
        // rather than the editor's own state.
        assertEquals(1, new DoNotDisturbManager(preferences).getDoNotDisturbs().size());
        assertFalse(new DoNotDisturbManager(preferences).getDoNotDisturb(0).isDayActive(6));
        // The asserts expect that tapping Sunday clears day 6 and leaves day 0 on. So a new window
        // starts with its days on, and days count from Monday as 0.
        assertTrue(new DoNotDisturbManager(preferences).getDoNotDisturb(0).isDayActive(0));
        RecyclerView list = preferences.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void windowIsSwitchedOffFromItsActions() throws Exception {
        Activity preferences = doNotDisturbList();
        SettingsSteps.tap(preferences.findViewById(R.id.floatingButton));
        // The new window is saved with its default days. It has to count as active before the
        // switch-off below has anything to change.
        SettingsSteps.tapItem(preferences, SettingsSteps.optionsMenu(preferences).findItem(R.id.action_apply));
        assertTrue(new DoNotDisturbManager(preferences).getDoNotDisturb(0).isActive());
        RecyclerView list = preferences.findViewById(R.id.recyclerView);
        // Tapping the saved window's row brings up its actions, which are searched for in the
        // activity's decor view.
        SettingsSteps.tap(list.getChildAt(0).findViewById(R.id.ll_item));

        View decor = preferences.getWindow().getDecorView();
        String turnOn = preferences.getString(R.string.menu_title_turn_on), turnOff = preferences.getString(R.string.menu_title_turn_off);
        // The wait is needed because the action item appears only after the tap has been handled.
        assertTrue(StandIn.waitFor(() -> ChatSteps.actionItem(decor, turnOff) != null));
        SettingsSteps.tap(ChatSteps.actionItem(decor, turnOff));

        assertFalse(new DoNotDisturbManager(preferences).getDoNotDisturb(0).isActive());
        assertFalse(((CompoundButton) list.getChildAt(0).findViewById(R.id.switch_active)).isChecked());
        // Once the window is off, its actions offer "turn on" and no longer "turn off".
        assertTrue(StandIn.waitFor(() -> ChatSteps.actionItem(decor, turnOn) != null && ChatSteps.actionItem(decor, turnOff) == null));
    }

    @Test
    public void windowWithoutADayCannotBeSaved() throws Exception {
        Activity preferences = doNotDisturbList();
        SettingsSteps.tap(preferences.findViewById(R.id.floatingButton));
        MenuItem apply = SettingsSteps.optionsMenu(preferences).findItem(R.id.action_apply);
        // Every day row is tapped once. Each day starts on, so afterwards the window has no day
        // left.
        for (int day : new int[]{R.id.ll_monday, R.id.ll_tuesday, R.id.ll_wednesday, R.id.ll_thunderday, R.id.ll_friday,
                R.id.ll_saturday, R.id.ll_sunday}) {
            SettingsSteps.tap(preferences.findViewById(day));
        }

        assertFalse(apply.isEnabled());
        // The note is expected in a dialog, not on the preferences screen.
        assertTrue(StandIn.texts(SettingsSteps.dialog().getWindow().getDecorView()).contains(preferences.getString(R.string.note_min_one_day)));
        // Nothing was applied, so the stored list is still empty.
        assertEquals(0, new DoNotDisturbManager(preferences).getDoNotDisturbs().size());
    }

    @Test
    public void pushSwitchedOffIsRevokedAndOnRegistersTheInstanceToken() throws Exception {
        Activity preferences = SettingsSteps.preferences(1);
        // the main screen registers push after the login
        assertTrue(StandIn.waitFor(() -> App.getAppComponent().getNotificationSettings().getPushRegistered()));
        SettingsSteps.tap(preferences.findViewById(R.id.ll_notifications));
        CompoundButton push = preferences.findViewById(R.id.switch_gcm_push_status);
        TextView status = preferences.findViewById(R.id.tv_gcm_push_status);
        OtherDevice otto = new OtherDevice(StandIn.user(1));
        String token = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
        assertTrue(push.isChecked());
        assertTrue(pushIds(otto).contains(token));

        SettingsSteps.tap(push);

        String notRegistered = preferences.getString(R.string.not_registered);
        // The switch works asynchronously, so the status text is polled until it reads "not
        // registered".
        assertTrue(StandIn.waitFor(() -> notRegistered.equals(status.getText().toString())));
        assertTrue(App.getAppComponent().getLoginSettings().getPushId().isEmpty());
        // Switching push off also removes the token from the server's device list, not just from
        // the local settings.
        assertFalse(pushIds(otto).contains(token));

        SettingsSteps.tap(push);

        String registered = preferences.getString(R.string.registered);
        assertTrue(StandIn.waitFor(() -> registered.equals(status.getText().toString())));
        String newToken = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
        // Switching push on again is expected to produce a different instance token, so revoking
        // throws the old one away.
        assertNotEquals(token, newToken);
        assertEquals(newToken, App.getAppComponent().getLoginSettings().getPushId());
        // The new token has to be both stored locally and listed by the server.
        assertTrue(pushIds(otto).contains(newToken));
    }

    /** The push ids the stand-in keeps for the user's devices (service_device_id in the device list). */
    private static Set<String> pushIds(OtherDevice device) throws Exception {
        // The list is fetched through a separate OtherDevice session, so the check sees the
        // server's record and not the app's settings.
        JSONArray devices = device.post("/account/list_active_devices").getJSONArray("devices");
        Set<String> ids = new HashSet<>();
        // Collecting into a set drops duplicate ids. A device without "service_device_id" makes
        // getString throw, which fails the test.
        for (int i = 0; i < devices.length(); i++) ids.add(devices.getJSONObject(i).getString("service_device_id"));
        return ids;
    }

    private static Activity doNotDisturbList() throws Exception {
        Activity preferences = SettingsSteps.preferences(1);
        // The do-not-disturb list sits below the notification settings, so both rows are tapped in
        // this order.
        SettingsSteps.tap(preferences.findViewById(R.id.ll_notifications));
        SettingsSteps.tap(preferences.findViewById(R.id.ll_do_not_disturb));
        return preferences;
    }
}
