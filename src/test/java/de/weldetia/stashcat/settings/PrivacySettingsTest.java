// The privacy settings: online status and read receipts are switched at the server, location sharing on the device.
package de.weldetia.stashcat.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.CompoundButton;

import java.net.ServerSocket;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.globals.OkhttpClientManager;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.DeviceDebug.class)
public class PrivacySettingsTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /** Otto's privacy flags and sessions change here, not at the shared stand-in. */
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
    public void onlineStatusAndReadReceiptsOffAtTheServerLocationSharingAsksForPermission() throws Exception {
        Activity preferences = SettingsSteps.preferences(1);
        SettingsSteps.tap(preferences.findViewById(R.id.ll_privacy));
        CompoundButton online = preferences.findViewById(R.id.switch_online_state);
        CompoundButton read = preferences.findViewById(R.id.switch_read_state);
        // Both server-side flags start switched on for this user.
        assertTrue(online.isChecked() && read.isChecked());

        // Online status is toggled through its container row, read receipts through the switch
        // itself, and location sharing through its container row.
        SettingsSteps.tap(preferences.findViewById(R.id.container_show_online_status));
        SettingsSteps.tap(read);
        SettingsSteps.tap(preferences.findViewById(R.id.container_send_location));

        // optBoolean yields false for a missing key, so an absent flag would also pass this check.
        assertTrue(StandIn.waitFor(() -> !settings().optBoolean("online_status") && !settings().optBoolean("read_status")));
        // The app's local account settings must follow the server's values, and this is polled as
        // well.
        assertTrue(StandIn.waitFor(() -> !App.getAppComponent().getAccountSettings().getOnlineStatus()
                && !App.getAppComponent().getAccountSettings().getReadStatus()));
        assertFalse(online.isChecked() || read.isChecked());
        // Location sharing is stored only on the device. Switching it on makes the screen ask for
        // fine location permission.
        assertTrue(App.getAppComponent().getPrivacySettings().getSendLocation());
        assertTrue(Arrays.asList(shadowOf(preferences).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void toggleThatCannotReachTheServerIsTakenBack() throws Exception {
        Activity preferences = SettingsSteps.preferences(1);
        SettingsSteps.tap(preferences.findViewById(R.id.ll_privacy));
        CompoundButton read = preferences.findViewById(R.id.switch_read_state);
        boolean before = read.isChecked();
        // The server's value is recorded before the connection breaks, to prove later that the
        // failed toggle left it unchanged.
        boolean atServer = settings().getBoolean("read_status");
        // The connection drops: the app's proxy setting points at a port where nothing listens.
        int closedPort;
        // Port 0 lets the system pick a free port. try-with-resources closes the socket, so
        // nothing listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        App.getAppComponent().getLoginSettings().setProxyPort(closedPort);
        // The HTTP clients are rebuilt so that they take up the new proxy port; without this the
        // old clients would still reach the server.
        OkhttpClientManager.initClients();

        SettingsSteps.tap(read);

        // The failed request must put the switch back to its state before the tap.
        assertTrue(StandIn.waitFor(() -> read.isChecked() == before));
        // The connection to this class's server is set up again before the server is asked for its
        // value.
        StandIn.connect(own);
        assertEquals(atServer, settings().getBoolean("read_status"));
    }

    /** Otto's account settings as the server has them. */
    private static JSONObject settings() {
        try {
            // A reply without "settings" throws, and the catch turns it into a test failure.
            return new OtherDevice(StandIn.user(1)).post("/account/settings").getJSONObject("settings");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
