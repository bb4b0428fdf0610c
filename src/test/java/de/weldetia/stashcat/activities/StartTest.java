// The app's start and session check in StartActivity, against the server stand-in.
package de.weldetia.stashcat.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.ChatSteps;
import de.weldetia.stashcat.chatlist.ConversationsFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.params.auth.NoFieldParams;

/**
 * Each test launches StartActivity and checks the screen that follows it; the two session tests
 * share confirmSessionDialogThenLogin as their ending.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void noSessionShowsLoginScreen() throws Exception {
        // Without an earlier login, the start screen must lead on to the login screen.
        StandIn.launch(StartActivity.class);
        assertTrue(StandIn.next() instanceof LoginActivity);
    }

    @Test
    public void storedSessionOpensMainScreenDirectly() throws Exception {
        // The login in the same test leaves a stored session, so the later launch goes straight to
        // MainActivity.
        StandIn.logIn(StandIn.user(1));
        StandIn.launch(StartActivity.class);
        assertNotNull(StandIn.next(MainActivity.class));
    }

    @Test
    public void expiredSessionAsksThenLogsOut() throws Exception {
        StandIn.logIn(StandIn.user(1));
        // Setting the expired flag on a stored session makes the launch show the session dialog;
        // after confirmation the flag must be cleared again.
        App.getAppComponent().getLoginSettings().setLoginExpired(true);
        confirmSessionDialogThenLogin(StandIn.launch(StartActivity.class));
        assertFalse(App.getAppComponent().getLoginSettings().getLoginExpired());
    }

    @Test
    public void sessionTheServerRejectsAsksThenLogsOut() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(1));
        boolean[] done = {false};
        // Logging out through the API ends the session at the server while the app still holds it;
        // both callbacks set done, so the wait ends on success as well as on failure.
        ApiClient.getInstance().getAuthApi().logout(new NoFieldParams(), ok -> done[0] = true, e -> done[0] = true);
        assertTrue(StandIn.waitFor(() -> done[0]));
        // the user pulls the conversations to refresh them: the server rejects the session
        ChatSteps.tab(main, 1, ConversationsFragment.class).onRefresh();
        confirmSessionDialogThenLogin(main);
    }

    @Test
    public void messageWrittenOfflineBeforeAnUpdateIsSentAfterIt() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(0));
        TopBarActivity chat = ChatSteps.openConversation(main, "Otto Brenner");
        ConnectivityManager connectivity = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the message is sent offline, yet it must still appear as a row in
        // the chat before the network comes back.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((EditText) chat.findViewById(R.id.message_input)).setText("Written before the update");
        chat.findViewById(R.id.send).performClick();
        ChatSteps.row(ChatSteps.messages(chat), "Written before the update");
        // The saved NetworkInfo is put back so that the later launch can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // the stored database as version 29 left it: without the columns the later versions add
        try (SQLiteDatabase old = SQLiteDatabase.openDatabase(chat.getDatabasePath("dbStashCat_v2.db").getPath(), null, 0)) {
            // Each inner array holds a table name first and then the columns to drop from it; for
            // example, the tbl_users entry drops only public_key_crc.
            for (String[] table : new String[][]{{"tbl_messages", "random_identifier", "links_json_string", "deleted"},
                    {"tbl_chat_activity", "random_identifier", "links_json_string", "deleted"},
                    {"tbl_chats", "favorite", "description", "channel_Type", "is_invitable", "is_writeable"},
                    {"tbl_companies", "permissions_json", "company_features_json"},
                    {"tbl_company_settings", "self_deletion", "ttl_normal", "ttl_marked"},
                    {"tbl_doto_send_files", "random_identifier"}, {"tbl_users", "public_key_crc"}}) {
                // Each column is dropped in its own statement; the loop starts at 1 because
                // table[0] is the table name.
                for (int i = 1; i < table.length; i++) old.execSQL("ALTER TABLE " + table[0] + " DROP COLUMN " + table[i]);
            }
            // setVersion writes SQLite's user_version, the number that Android's SQLiteOpenHelper
            // compares with its own version when the database is opened.
            old.setVersion(29);
        }
        // the updated app starts and sends what the user wrote offline
        StandIn.launch(StartActivity.class);
        assertNotNull(StandIn.next(MainActivity.class));
        // After delivery, the text is checked from Otto's side, so the test proves it reached the
        // server and not just the local list.
        ChatSteps.deliver();
        // The try-with-resources closes Otto's device once the check is done.
        try (OtherDevice otto = new OtherDevice(StandIn.user(1))) {
            assertTrue(ChatSteps.serverTexts(otto, 1).contains("Written before the update"));
        }
    }

    /**
     * Shared ending: waits for the "SessionDialog" fragment and checks its title, confirms it,
     * then expects StartActivity and LoginActivity in that order, with the connection id gone.
     */
    private static void confirmSessionDialogThenLogin(BaseActivity shown) throws Exception {
        assertTrue(StandIn.waitFor(() -> shown.getSupportFragmentManager().findFragmentByTag("SessionDialog") != null));
        AlertDialog dialog = (AlertDialog) ((DialogFragment) shown.getSupportFragmentManager().findFragmentByTag("SessionDialog")).getDialog();
        assertTrue(StandIn.texts(dialog.getWindow().getDecorView()).contains(shown.getString(R.string.title_session_expired)));
        // The positive button accepts the ended session and triggers the logout.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(StandIn.next(StartActivity.class));
        assertNotNull(StandIn.next(LoginActivity.class));
        assertFalse(App.getAppComponent().getLoginSettings().hasConnectionId());
    }
}
