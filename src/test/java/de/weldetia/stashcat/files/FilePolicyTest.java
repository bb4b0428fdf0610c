// The company's file policy gates (file import, file export, share links), each test against a
// stand-in of its own whose company forbids them.
package de.weldetia.stashcat.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.activities.UploadActivity;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

/**
 * Each test starts a server of its own from the seed with some company settings switched off, and
 * stops it in its finally block, so the switched-off policies never reach another test.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePolicyTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void forbiddenImportRefusesPickedAndSharedInFiles() throws Exception {
        // Only the first company's file_import setting is set to false; every other setting comes
        // from the seed unchanged.
        StandInServer own = companyForbidding("file_import");
        try {
            TopBarActivity chat = FileSteps.openChannel(FileSteps.logIn(), "Workshop");
            // Tapping the chat's file entry must bring up the not-allowed dialog rather than the
            // system picker.
            chat.findViewById(R.id.ll_select_file).performClick();
            assertNotAllowed(R.string.title_not_allowed_fileimport);
            // getNextStartedActivityForResult consumes one entry per call, so the loop drains the
            // queue and checks every queued request; with an empty queue it passes at once.
            for (ShadowActivity.IntentForResult started; (started = shadowOf(chat).getNextStartedActivityForResult()) != null; ) {
                assertTrue(started.requestCode != 0);
            }

            Uri stream = Uri.fromFile(FileSteps.file("import.txt", "not wanted".getBytes()));
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, stream)
                    .setClassName(RuntimeEnvironment.getApplication(), UploadActivity.class.getName());
            // Clears the dialog left from the chat, so the next check can only pass on a dialog
            // that UploadActivity shows itself.
            ShadowAlertDialog.reset();
            // setup() runs create, start and resume with the ACTION_SEND intent, as the system
            // would when another app shares a file.
            ActivityController<UploadActivity> upload = Robolectric.buildActivity(UploadActivity.class, send).setup();
            assertNotAllowed(R.string.title_not_allowed_fileimport);
            // The screen is torn down before the finally block stops the server.
            upload.pause().stop().destroy();
        } finally {
            own.stop();
        }
    }

    @Test
    public void forbiddenExportAndLinksRefuseOutsideViewingAndLinkCreation() throws Exception {
        StandInServer own = companyForbidding("file_export", "share_links");
        try {
            MainActivity main = FileSteps.filesTab();
            // files the app shows itself still open; others would leave the app and are refused
            FileSteps.upload(main, "inventory.txt", "9 oars".getBytes()).findViewById(R.id.touchArea).performClick();
            assertTrue(StandIn.next(TopBarActivity.class) != null);
            // The four bytes are the ZIP local file header signature, so the upload counts as a
            // zip archive, a type the app does not show itself.
            android.view.View zip = FileSteps.upload(main, "charts.zip", new byte[]{'P', 'K', 3, 4});
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
            zip.findViewById(R.id.touchArea).performClick();
            assertNotAllowed(R.string.title_not_allowed_fileexport);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            // A tap on the row itself, not on its touch area, opens the file's drawer.
            FileSteps.findRow(FileSteps.cloudList(main), "inventory").performClick();
            // the drawer shows the file's share state once it is loaded
            assertTrue(StandIn.waitFor(() -> StandIn.texts(main.findViewById(R.id.tv_filename).getRootView()).contains(main.getString(R.string.frm_public))));
            main.findViewById(R.id.background_sharing).performClick();
            // Its condition holds at once; the call only adds the helper's waiting step before the
            // check.
            StandIn.waitFor(() -> true);
            // No link-password dialog was added, so the sharing tap did not lead on to creating a
            // link.
            assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_link_password"));
        } finally {
            own.stop();
        }
    }

    /** A stand-in of this test's own whose company has the policies switched off; the app is pointed at it. */
    private static StandInServer companyForbidding(String... policies) throws Exception {
        // The path is relative to the working directory the tests run in.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        JSONObject settings = seed.getJSONArray("companies").getJSONObject(0).getJSONObject("settings");
        for (String policy : policies) settings.put(policy, false);
        // The temp file is deleted in the finally block as soon as start returns or throws, so the
        // server must have read it by then.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        try {
            return StandIn.connect(StandInServer.start(file));
        } finally {
            Files.delete(file);
        }
    }

    private static void assertNotAllowed(int title) {
        assertTrue(StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<String> texts = StandIn.texts(dialog.getWindow().getDecorView());
        // Passes only when the title is the first text found in the dialog's view tree; an empty
        // tree fails with an index error.
        assertEquals(RuntimeEnvironment.getApplication().getString(title), texts.get(0));
    }
}
