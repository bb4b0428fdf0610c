// Logging in with email and password through the login screen, against the server stand-in.
package de.weldetia.stashcat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.fragment.app.Fragment;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chatlist.ChannelsFragment;
import de.weldetia.stashcat.chatlist.ContactsFragment;
import de.weldetia.stashcat.chatlist.ConversationsFragment;
import de.weldetia.stashcat.chatlist.FilesFragment;
import de.weldetia.stashcat.chatlist.NotificationFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.onboarding.EmailNotValidatedFragment;
import de.weldetia.stashcat.testing.StandIn;

/**
 * Each test runs under Robolectric with the StandIn rule active, and checks both what the screens
 * show and the login state stored in App.getAppComponent().
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void rightPasswordReachesMainScreenWithItsTabs() throws Exception {
        // The account from user(0) also supplies the id that the last assertion compares with the
        // stored user id.
        JSONObject user = StandIn.user(0);
        Activity main = StandIn.logIn(user);
        assertTrue(main instanceof MainActivity);
        List<Object> tabs = new ArrayList<>();
        // Tabs are collected by tag in bar order, so the equality on the next line fails if a tab
        // is missing, renamed or moved.
        for (int i = 0; i < ((MainActivity) main).getTabBar().getTabCount(); i++) tabs.add(((MainActivity) main).getTabBar().getTabAt(i).getTag());
        assertEquals(List.of("Channels", "Chats", "Contacts", "Files", "Notifications"), tabs);
        List<Class<?>> pages = new ArrayList<>();
        // Page classes are gathered from every fragment the manager holds; containsAll ignores
        // their order and any extra fragments besides the five pages.
        for (Fragment page : ((MainActivity) main).getSupportFragmentManager().getFragments()) pages.add(page.getClass());
        assertTrue(pages.containsAll(List.of(ChannelsFragment.class, ConversationsFragment.class, ContactsFragment.class,
                FilesFragment.class, NotificationFragment.class)));
        // A stored connection id marks a completed login; the wrong-password and session tests
        // assert that it is absent.
        assertTrue(App.getAppComponent().getLoginSettings().hasConnectionId());
        assertEquals(user.getLong("id"), App.getAppComponent().getAuthSettings().getUserId());
    }

    @Test
    public void wrongPasswordShowsMessageAndStays() throws Exception {
        LoginActivity login = StandIn.enterLogin(StandIn.user(0).getString("email"), "not-the-password");
        // The failure dialog appears after the server answers, so the test waits for it before
        // reading its message.
        assertTrue(StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected message is the generic login-failed text followed directly by the server's
        // wrong-credentials text, with nothing between them.
        assertEquals(login.getString(R.string.error_login_failed) + login.getString(R.string.server_message_login_wrong_credentials),
                shadowOf(dialog).getMessage().toString());
        // No activity may have been started, so the user stays on the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(App.getAppComponent().getLoginSettings().hasConnectionId());
    }

    @Test
    public void emptyEmailIsRefusedOnTheScreen() {
        LoginActivity login = StandIn.launch(LoginActivity.class);
        EditText email = login.findViewById(R.id.input_identifier);
        // An empty identifier is refused on the screen itself: the field carries the error, the
        // password field stays hidden, and the button stays enabled for another try.
        email.setText("");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.field_cannot_be_empty), email.getError().toString());
        assertFalse(login.findViewById(R.id.til_password).isShown());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void unvalidatedEmailOpensTheValidationScreen() throws Exception {
        // This test expects user(3)'s login to lead to the email validation screen rather than to
        // the main screen.
        JSONObject user = StandIn.user(3);
        StandIn.enterLogin(user.getString("email"), user.getString("password"));
        Activity next = StandIn.next();
        assertTrue(next instanceof TopBarActivity);
        Intent intent = next.getIntent();
        // The validation screen is a TopBarActivity that names its fragment class in the
        // "targetFragment" extra, and the email travels in the "params" bundle.
        assertEquals(EmailNotValidatedFragment.class, intent.getSerializableExtra("targetFragment"));
        assertEquals(user.getString("email"), intent.getBundleExtra("params").getString("email"));
    }
}
