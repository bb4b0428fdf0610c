// A public link to a cloud file, from the file drawer: created with a password, copied, revoked.
package de.weldetia.stashcat.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.testing.StandIn;
import de.weldetia.stashcat_api.ApiConfig;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Drives one file's share link through the file drawer, step by step in a fixed order, since each
 * step depends on the state the previous one left behind. FileSteps uploads the file and opens its
 * drawer, and the test checks the drawer's labels. A click on the sharing area asks for a password
 * in a dialog fragment, and confirming it fills tv_shared with the link. A second click on the
 * same area copies the link, and the first item of the share menu revokes it. Between the steps,
 * fetch checks over HTTP what the link actually serves.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void linkWithPasswordIsCreatedCopiedAndRevoked() throws Exception {
        MainActivity main = FileSteps.filesTab();
        String name = FileSteps.unique("price-list.txt");
        byte[] data = "oars 40, rope 12".getBytes();
        // The view that upload returns is clicked to open this file's drawer. The root view of
        // tv_filename is used as the drawer so that texts() searches the whole layout, not just
        // the name field.
        FileSteps.upload(main, name, data).performClick();
        View drawer = main.findViewById(R.id.tv_filename).getRootView();
        // the drawer shows the file's share state (not shared) once it is loaded
        assertTrue(StandIn.waitFor(() -> StandIn.texts(drawer).contains(main.getString(R.string.frm_public))));

        main.findViewById(R.id.background_sharing).performClick();
        // The fragment is added asynchronously, so the test polls for its tag before reading its
        // dialog.
        StandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog_link_password") != null);
        AlertDialog ask = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_link_password")).getDialog();
        ((EditText) ask.findViewById(R.id.et_link_password)).setText("tide-41");
        // Confirming starts the link creation, which is asynchronous. The test waits until
        // tv_shared holds an https URL rather than reading it at once.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView link = main.findViewById(R.id.tv_shared);
        assertTrue(StandIn.waitFor(() -> link.getText().toString().startsWith("https://")));
        // In the drawer each label is followed by its value in the text list. The value is read at
        // the label's index plus one: if the texts are [label, "yes"], index 0 gives the value at
        // index 1.
        List<String> shown = StandIn.texts(drawer);
        assertEquals(main.getString(R.string.yes), shown.get(shown.indexOf(main.getString(R.string.frm_secured)) + 1));
        assertEquals(main.getString(R.string.frm_active), shown.get(shown.indexOf(main.getString(R.string.frm_public)) + 1));
        String url = link.getText().toString();
        // The password is appended as a query parameter with "&", so the link must already carry a
        // query string. Without the password, fetch returns null.
        assertArrayEquals(data, fetch(url + "&password=tide-41"));
        assertEquals(null, fetch(url));

        main.findViewById(R.id.background_sharing).performClick();
        // The clipboard is read from the application context after the second click, and its first
        // item must equal the link shown in the drawer.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        main.findViewById(R.id.bn_share_menue).performClick();
        // Robolectric keeps the popup menu that was shown most recently. The item's listener is
        // called directly with item 0, after the assertion checks that item 0 is the revoke entry.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(main.getString(R.string.men_item_revoke_share), menu.getMenu().getItem(0).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertTrue(StandIn.waitFor(() -> StandIn.texts(drawer).contains(main.getString(R.string.frm_revoked))));
        // After revocation, even the correct password gets no content.
        assertEquals(null, fetch(url + "&password=tide-41"));
    }

    /** The link's content as anyone gets it (through the app's proxy setting), or null where it gives nothing. */
    private static byte[] fetch(String url) throws Exception {
        // The app's own OkHttp client is used, so the request follows the app's API configuration.
        // Try-with-resources closes the response, and any non-2xx status becomes null.
        try (Response response = ApiConfig.getApiClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().bytes() : null;
        }
    }
}
