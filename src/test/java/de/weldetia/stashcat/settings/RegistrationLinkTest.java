// An admin invites new users by a registration key made on the invite page (role, validity), lists and deletes it.
package de.weldetia.stashcat.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.robolectric.Shadows.shadowOf;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.DeviceDebug.class)
public class RegistrationLinkTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /** The keys made here stay at this stand-in, not at the shared one. */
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
    public void adminMakesAKeyForARoleThatIsListedAndCanBeDeleted() throws Exception {
        // User 0 has the right to invite; user 1, in the last test, does not.
        Activity preferences = SettingsSteps.preferences(0);
        SettingsSteps.tap(preferences.findViewById(R.id.ll_invite_user));
        SettingsSteps.tap(preferences.findViewById(R.id.fab));
        Menu menu = SettingsSteps.optionsMenu(preferences);
        // Apply stays disabled until a role has been chosen.
        assertFalse(menu.findItem(R.id.action_apply).isEnabled());
        // The roles are loaded from the server, so the test waits for "Member" to appear before
        // tapping it.
        assertTrue(StandIn.waitFor(() -> StandIn.texts(preferences).contains("Member")));
        SettingsSteps.tapText(preferences.getWindow().getDecorView(), "Member");

        SettingsSteps.tapItem(preferences, menu.findItem(R.id.action_apply));

        // The key view may not exist until the created key has come back, so the view is
        // null-checked before isShown.
        assertTrue(StandIn.waitFor(() -> preferences.findViewById(R.id.tv_key) != null && preferences.findViewById(R.id.tv_key).isShown()));
        String key = ((TextView) preferences.findViewById(R.id.tv_key)).getText().toString();
        JSONArray links = links();
        // Exactly one link must exist at the server, with the shown key and the chosen role.
        assertEquals(1, links.length());
        assertEquals(key, links.getJSONObject(0).getString("key"));
        assertEquals("Member", links.getJSONObject(0).getJSONObject("role").getString("name"));

        // Two back presses leave the key screen and the form, back to the list of keys.
        preferences.onBackPressed();
        preferences.onBackPressed();
        SettingsSteps.settle();
        RecyclerView list = preferences.findViewById(R.id.recycler);
        // The list is filled asynchronously; the test waits for exactly one row that holds the
        // key.
        assertTrue(StandIn.waitFor(() -> list.getChildCount() == 1 && StandIn.texts(list).contains(key)));
        assertEquals("Member", ((TextView) list.getChildAt(0).findViewById(R.id.tv_role)).getText().toString());
        SettingsSteps.tap(list.getChildAt(0).findViewById(R.id.iv_options));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem delete = popup.getMenu().findItem(R.id.item_delete);
        // The popup's click listener is called directly with the delete item, as a tap on it would
        // do.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(delete);
        ((AlertDialog) SettingsSteps.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the confirmed delete the list shows its empty notice, and the server has no links
        // left.
        assertTrue(StandIn.waitFor(() -> preferences.findViewById(R.id.tv_no_results).isShown()));
        assertEquals(0, links().length());
    }

    @Test
    public void inviteRowIsHiddenWithoutThePermission() throws Exception {
        Activity preferences = SettingsSteps.preferences(1);

        // Without the invite permission, the invite row is not shown at all.
        assertFalse(preferences.findViewById(R.id.ll_invite_user).isShown());
    }

    private static JSONArray links() throws Exception {
        // The links are read as user 0, who created them.
        return new OtherDevice(StandIn.user(0)).post("/users/list_register_link", "company_id", "1").getJSONArray("links");
    }
}
