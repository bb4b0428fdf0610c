// Logging out from the main menu and resetting the device from the preferences, against the server stand-in.
package de.weldetia.stashcat.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.LoginActivity;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.StartActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.testing.StandIn;
import de.weldetia.stashcat_api.ApiConfig;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void menuLogoutEndsTheSessionAndKeepsTheEmail() throws Exception {
        JSONObject user = StandIn.user(2);
        MainActivity main = (MainActivity) StandIn.logIn(user);
        // The session values are read before logout, so the old session can still be checked at
        // the server afterwards.
        String clientKey = ApiConfig.getAccessToken();
        String device = ApiConfig.getUserKey();
        // The session must be valid at the server before logout; otherwise the later false would
        // prove nothing.
        assertTrue(sessionValid(clientKey, device));
        // This selects menu item 3 of the main activity; the restart to login that follows shows
        // that the session ended.
        shadowOf(main).clickMenuItem(3);
        LoginActivity login = restartedToLogin();
        assertFalse(sessionValid(clientKey, device));
        // Logout also drops the stored connection id, while the login field keeps the user's
        // email.
        assertFalse(App.getAppComponent().getLoginSettings().hasConnectionId());
        assertEquals(user.getString("email"), ((EditText) login.findViewById(R.id.input_identifier)).getText().toString());
    }

    @Test
    @Config(shadows = StandIn.DeviceDebug.class)
    public void preferencesResetAsksThenWipesTheEmailToo() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(2));
        String clientKey = ApiConfig.getAccessToken();
        main.showPreferences();
        Activity preferences = StandIn.next(TopBarActivity.class);
        preferences.findViewById(R.id.bnReset).performClick();
        // The reset first asks in an AlertDialog; only the positive button goes on to wipe.
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = restartedToLogin();
        // The user key is read after the reset here, while the client key is the one saved before
        // it.
        assertFalse(sessionValid(clientKey, ApiConfig.getUserKey()));
        // The reset clears the stored crypto key and the login identifier, unlike the menu logout,
        // which keeps the email.
        assertEquals("", App.getAppComponent().getAuthSettings().getCryptoKey());
        assertEquals("", ((EditText) login.findViewById(R.id.input_identifier)).getText().toString());
    }

    /** The app restarted: StartActivity, then (no session) the login screen. */
    private static LoginActivity restartedToLogin() {
        // The restart must pass through StartActivity and then, with no session, reach the login
        // screen; each step is read with StandIn.next.
        assertNotNull(StandIn.next(StartActivity.class));
        LoginActivity login = StandIn.next(LoginActivity.class);
        assertNotNull(login);
        return login;
    }

    /** The server's own answer to /auth/check for the session. */
    private static boolean sessionValid(String clientKey, String device) throws Exception {
        // Posts client_key and device_id as a form through the app's own API client. The answer's
        // payload.success is returned, and any network or JSON error is thrown.
        Request request = new Request.Builder().url("https://api.service.example/auth/check")
                .post(new FormBody.Builder().add("client_key", clientKey).add("device_id", device).build()).build();
        try (Response response = ApiConfig.getApiClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("payload").getBoolean("success");
        }
    }
}
