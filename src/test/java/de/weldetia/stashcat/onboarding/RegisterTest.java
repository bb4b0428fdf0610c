// Registering with an invitation token (key, terms, form) from the login screen, against the server stand-in.
package de.weldetia.stashcat.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.LoginActivity;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.settings.TermsOfUseFragment;
import de.weldetia.stashcat.testing.StandIn;

/**
 * Registration runs in one screen, opened from the login screen, whose container moves from
 * RegisterKeyFragment to TermsOfUseFragment to RegisterFormFragment. shown reads whichever
 * fragment is current, and enterKey types the token and checks it. The first test goes through
 * every step and logs in with the new account. The second expects the server's refusal in a
 * dialog, with the key step still open. The third puts the form in place directly, with the token
 * in its arguments, to test the password comparison alone.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /** The seeded one-use token (stubs/server/seed.json). */
    private static final String TOKEN = "d4c1f0a7e9b2436a";

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void tokenTermsAndFormCreateAnAccountThatLogsIn() throws Exception {
        FragmentActivity screen = enterKey(TOKEN);
        assertTrue(StandIn.waitFor(() -> shown(screen) instanceof TermsOfUseFragment));
        screen.findViewById(R.id.button_accept).performClick();
        assertTrue(StandIn.waitFor(() -> shown(screen) instanceof RegisterFormFragment));
        // Before any field is filled, the form must already show the expected first name.
        assertTrue(String.join(" ", StandIn.texts(screen)).contains("Lena"));
        fill(screen, R.id.et_name, "Lena");
        fill(screen, R.id.et_surname, "Sommer");
        fill(screen, R.id.et_email, "lena.sommer@harbour-lane.test");
        fill(screen, R.id.et_password, "quay-lamp-55");
        fill(screen, R.id.et_password_repeat, "quay-lamp-55");
        screen.findViewById(R.id.button_create_account).performClick();
        // A successful creation finishes the screen and shows a success toast.
        assertTrue(StandIn.waitFor(screen::isFinishing));
        assertEquals(screen.getString(R.string.creating_account_success), ShadowToast.getTextOfLatestToast());
        // A login with the new credentials must reach MainActivity.
        Activity main = StandIn.logIn(new JSONObject().put("email", "lena.sommer@harbour-lane.test").put("password", "quay-lamp-55"));
        assertTrue(main instanceof MainActivity);
    }

    @Test
    public void unknownTokenShowsTheServerMessage() throws Exception {
        FragmentActivity screen = enterKey("0000000000000000");
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(screen.getString(R.string.server_message_token_is_not_valid)));
        // After the refusal, the key fragment stays current and its check button is enabled again
        // for another try.
        assertTrue(shown(screen) instanceof RegisterKeyFragment);
        assertTrue(screen.findViewById(R.id.button_check).isEnabled());
    }

    @Test
    public void formRefusesPasswordsThatDiffer() throws Exception {
        LoginActivity login = StandIn.launch(LoginActivity.class);
        login.findViewById(R.id.btn_register).performClick();
        FragmentActivity screen = (FragmentActivity) StandIn.next();
        // The form as the terms screen opens it (the token check is the other tests' part).
        RegisterFormFragment form = new RegisterFormFragment();
        Bundle args = new Bundle();
        args.putString("token", TOKEN);
        form.setArguments(args);
        // commitNowAllowingStateLoss runs the transaction at once, so the form's fields exist for
        // fill right away.
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.container, form, null).commitNowAllowingStateLoss();
        fill(screen, R.id.et_name, "Lena");
        fill(screen, R.id.et_surname, "Sommer");
        fill(screen, R.id.et_email, "lena.other@harbour-lane.test");
        fill(screen, R.id.et_password, "quay-lamp-55");
        fill(screen, R.id.et_password_repeat, "quay-lamp-56");
        screen.findViewById(R.id.button_create_account).performClick();
        EditText repeat = screen.findViewById(R.id.et_password_repeat);
        // String.valueOf turns a missing error into "null", which then fails the comparison.
        assertEquals(screen.getString(R.string.error_passwords_do_not_match), String.valueOf(repeat.getError()));
        // The create button stays enabled after the refused passwords.
        assertTrue(screen.findViewById(R.id.button_create_account).isEnabled());
    }

    /** Login screen, "register", the key typed and checked; returns the registration screen. */
    private static FragmentActivity enterKey(String key) throws Exception {
        LoginActivity login = StandIn.launch(LoginActivity.class);
        login.findViewById(R.id.btn_register).performClick();
        FragmentActivity screen = (FragmentActivity) StandIn.next();
        assertTrue(shown(screen) instanceof RegisterKeyFragment);
        // The key step's input field has the id et_password, so the token is typed there.
        fill(screen, R.id.et_password, key);
        screen.findViewById(R.id.button_check).performClick();
        return screen;
    }

    private static Fragment shown(FragmentActivity screen) {
        // The current step is whichever fragment sits in R.id.container.
        return screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
