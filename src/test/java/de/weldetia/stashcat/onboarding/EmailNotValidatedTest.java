// A login refused for an email not yet validated, and the validation mail sent again, against the server stand-in.
package de.weldetia.stashcat.onboarding;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.testing.StandIn;

/**
 * Checks that a login refused for an unvalidated email leads to a screen that can send the
 * validation mail again. Clicking resend shows an AlertDialog with the sent description, and
 * confirming that dialog finishes the screen. Each check waits, because the resend answer arrives
 * asynchronously.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailNotValidatedTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void resendShowsTheMailWasSentAndGoesBack() throws Exception {
        JSONObject user = StandIn.user(3);
        StandIn.enterLogin(user.getString("email"), user.getString("password"));
        // The refused login starts this screen, which holds the resend button.
        Activity screen = StandIn.next();
        screen.findViewById(R.id.button_resend_email).performClick();
        // The test waits until the latest dialog is both an AlertDialog and showing, because the
        // resend answer arrives later than the click.
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(StandIn.texts(sent.getWindow().getDecorView()).contains(screen.getString(R.string.dialog_email_sent_description)));
        ((AlertDialog) sent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button leads back, which the finishing screen shows.
        assertTrue(StandIn.waitFor(screen::isFinishing));
    }
}
