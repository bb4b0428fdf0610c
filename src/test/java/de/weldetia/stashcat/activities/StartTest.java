// J1: the app's start and session check in StartActivity, against the server stand-in.
package de.weldetia.stashcat.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.ChatSteps;
import de.weldetia.stashcat.chatlist.ConversationsFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.testing.StandIn;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.params.auth.NoFieldParams;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void noSessionShowsLoginScreen() throws Exception {
        StandIn.launch(StartActivity.class);
        assertTrue(StandIn.next() instanceof LoginActivity);
    }

    @Test
    public void storedSessionOpensMainScreenDirectly() throws Exception {
        StandIn.logIn(StandIn.user(1));
        StandIn.launch(StartActivity.class);
        assertNotNull(StandIn.next(MainActivity.class));
    }

    @Test
    public void expiredSessionAsksThenLogsOut() throws Exception {
        StandIn.logIn(StandIn.user(1));
        App.getAppComponent().getLoginSettings().setLoginExpired(true);
        confirmSessionDialogThenLogin(StandIn.launch(StartActivity.class));
        assertFalse(App.getAppComponent().getLoginSettings().getLoginExpired());
    }

    @Test
    public void sessionTheServerRejectsAsksThenLogsOut() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(1));
        boolean[] done = {false};
        ApiClient.getInstance().getAuthApi().logout(new NoFieldParams(), ok -> done[0] = true, e -> done[0] = true);
        assertTrue(StandIn.waitFor(() -> done[0]));
        // the user pulls the conversations to refresh them: the server rejects the session
        ChatSteps.tab(main, 1, ConversationsFragment.class).onRefresh();
        confirmSessionDialogThenLogin(main);
    }

    private static void confirmSessionDialogThenLogin(BaseActivity shown) throws Exception {
        assertTrue(StandIn.waitFor(() -> shown.getSupportFragmentManager().findFragmentByTag("SessionDialog") != null));
        AlertDialog dialog = (AlertDialog) ((DialogFragment) shown.getSupportFragmentManager().findFragmentByTag("SessionDialog")).getDialog();
        assertTrue(StandIn.texts(dialog.getWindow().getDecorView()).contains(shown.getString(R.string.title_session_expired)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(StandIn.next(StartActivity.class));
        assertNotNull(StandIn.next(LoginActivity.class));
        assertFalse(App.getAppComponent().getLoginSettings().hasConnectionId());
    }
}
