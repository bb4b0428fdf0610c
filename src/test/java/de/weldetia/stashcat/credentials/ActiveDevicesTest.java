// The devices logged in to the account (Preferences > Account > Active devices), kept current by the push socket,
// each online while its push socket is open; another device can be deactivated from its details, the own one cannot.
package de.weldetia.stashcat.credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import de.weldetia.stashcat_api.ApiConfig;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.DeviceDebug.class)
public class ActiveDevicesTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /** Sessions are ended here, not at the shared stand-in the other tests log in to. */
    private static StandInServer own;

    /**
     * Started once before the first test of the class and stopped once after the last, so every
     * test in the class shares the same server and its sessions.
     */
    @BeforeClass
    public static void startOwn() throws Exception {
        own = StandInServer.start();
    }

    @AfterClass
    public static void stopOwn() {
        own.stop();
    }

    /**
     * Runs before each test, so every test's app talks to own rather than to the server it would
     * otherwise use.
     */
    @Before
    public void connectOwn() throws Exception {
        StandIn.connect(own);
    }

    /**
     * Prepares the user through AccountSecurityTest's helpers, taps the Active devices entry and
     * returns the list once its recycler exists; the assertion fails the test if it never appears.
     */
    private static RecyclerView deviceList(JSONObject user) throws Exception {
        AccountSecurityTest.unlockableKeys(user);
        Activity account = AccountSecurityTest.accountScreen(user);
        account.findViewById(R.id.ll_active_devices).performClick();
        assertTrue(StandIn.waitFor(() -> account.findViewById(R.id.recycler) != null));
        return account.findViewById(R.id.recycler);
    }

    /**
     * Waits for a laid-out row whose device name text equals appName and returns it; on timeout it
     * fails with the names on screen and the adapter's item count, which can differ when not every
     * row is laid out.
     */
    private static View row(RecyclerView list, String appName) {
        // A one-element array, because the lambda cannot assign a local variable.
        View[] found = {null};
        StandIn.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_device_name);
                // Storing the row and comparing it with null yields true, which ends the wait.
                if (name.getText().toString().equals(appName)) return (found[0] = list.getChildAt(i)) != null;
            }
            return false;
        });
        if (found[0] == null) {
            throw new AssertionError("no device " + appName + " in " + StandIn.texts(list) + " of " + list.getAdapter().getItemCount());
        }
        return found[0];
    }

    /** Opens the details of the device in the row (its "more" button); returns the sheet. */
    private static View details(View row) {
        row.findViewById(R.id.iv_more).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void newDeviceShowsUpAndCanBeDeactivated() throws Exception {
        JSONObject user = StandIn.user(1);
        RecyclerView list = deviceList(user);
        // The own device is listed under its device id; row fails here if that entry is missing.
        row(list, ApiConfig.getDeviceId());
        // Logging in a second session should add its row to the open list without any action on
        // this screen.
        OtherDevice tablet = new OtherDevice(user, "Messenger-Android-Tablet-v2");
        View tabletRow = row(list, "Messenger-Android-Tablet-v2");

        View sheet = details(tabletRow);
        // the tablet never opened its push socket
        assertEquals("Offline", ((TextView) sheet.findViewById(R.id.tv_online)).getText().toString());
        // With no socket the sheet hides the socket id, and because this is another device the
        // deactivate button is shown.
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_socket_id).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.button_deactivate).getVisibility());
        // Counted before the click; exactly one row fewer is then awaited, and the tablet's name
        // must be gone.
        int rows = list.getChildCount();
        sheet.findViewById(R.id.button_deactivate).performClick();
        assertTrue(StandIn.waitFor(() -> list.getChildCount() == rows - 1));
        assertTrue(StandIn.texts(list).toString(), !StandIn.texts(list).contains("Messenger-Android-Tablet-v2"));
        // The deactivated session must be refused: post throws IllegalStateException carrying the
        // server's app_auth_not_ok, while a normal answer reaches the AssertionError and fails the
        // test.
        try {
            tablet.post("/account/settings");
            throw new AssertionError("the deactivated device still gets answers");
        } catch (IllegalStateException refused) {
            assertTrue(refused.getMessage().contains("app_auth_not_ok"));
        }
    }

    @Test
    public void ownDeviceCannotBeDeactivated() throws Exception {
        RecyclerView list = deviceList(StandIn.user(2));
        // The own device's sheet shows it online with a socket id and marks it as current, with a
        // note in place of the hidden deactivate button.
        View sheet = details(row(list, ApiConfig.getDeviceId()));
        assertEquals("Online", ((TextView) sheet.findViewById(R.id.tv_online)).getText().toString());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_socket_id).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_current_device).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_can_not_deactivate).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.button_deactivate).getVisibility());
        // The login expiry must not read as Date(0), the epoch, so a real expiry value reached the
        // sheet.
        assertNotEquals(DateUtils.formatDateTime(sheet.getContext(), new Date(0)),
                ((TextView) sheet.findViewById(R.id.tv_login_expiry)).getText().toString());
    }
}
