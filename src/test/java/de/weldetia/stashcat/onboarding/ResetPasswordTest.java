// Asking for a password reset mail from the login screen, against the server stand-in.
package de.weldetia.stashcat.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.LoginActivity;
import de.weldetia.stashcat.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void knownEmailGetsTheResetMailThenDoneCloses() throws Exception {
        // User 0's address is one the server knows, so this run takes the success path.
        Activity screen = requestReset(StandIn.user(0).getString("email"));
        // The server answers asynchronously, so the check is polled through waitFor; the test
        // fails if the success text never shows up on the screen.
        assertTrue(StandIn.waitFor(() -> StandIn.texts(screen).contains(screen.getString(R.string.password_successfully_reset))));
        Button button = screen.findViewById(R.id.button_reset_password);
        assertEquals(screen.getString(R.string.done), button.getText().toString());
        // On success the email field is hidden and the reset button is relabelled as done. It is
        // the same view, found by the same id.
        assertFalse(screen.findViewById(R.id.et_email).isShown());
        // Pressing the relabelled button must finish the activity instead of sending another
        // request.
        button.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unknownEmailIsToldAndTheFormStays() throws Exception {
        // No user has this address at the server, so the request reaches it and is turned down
        // there.
        Activity screen = requestReset("nobody@harbour-lane.test");
        // The refusal arrives as an AlertDialog. Both its type and its showing state are checked
        // before its text is read.
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(screen.getString(R.string.email_does_not_exist)));
        // The form stays visible and the button stays enabled, so the user can correct the address
        // and send again.
        assertTrue(screen.findViewById(R.id.et_email).isShown());
        assertTrue(screen.findViewById(R.id.button_reset_password).isEnabled());
    }

    @Test
    public void malformedEmailIsRefusedOnTheScreen() throws Exception {
        // The text has no "@", so the screen refuses it itself. The error goes onto the field, not
        // into a dialog.
        Activity screen = requestReset("not-an-address");
        EditText email = screen.findViewById(R.id.et_email);
        // getError returns a CharSequence that may be null; String.valueOf turns null into "null",
        // so a missing error fails the comparison instead of throwing.
        assertEquals(screen.getString(R.string.server_message_email_is_not_valid), String.valueOf(email.getError()));
        assertTrue(screen.findViewById(R.id.button_reset_password).isEnabled());
    }

    /** Login screen, "forgot password", the email typed and the button pressed; returns the reset screen. */
    private static Activity requestReset(String email) throws Exception {
        LoginActivity login = StandIn.launch(LoginActivity.class);
        login.findViewById(R.id.tv_forgot_password).performClick();
        // The reset screen is the activity started by the "forgot password" tap, so next() must
        // come right after that click.
        Activity screen = StandIn.next();
        ((EditText) screen.findViewById(R.id.et_email)).setText(email);
        // The helper returns straight after the click without waiting for the server, so each
        // caller polls for its own outcome.
        screen.findViewById(R.id.button_reset_password).performClick();
        return screen;
    }
}
