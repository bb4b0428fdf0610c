// The about page from the main menu: log export into the own cloud, the privacy page, the licences.
package de.weldetia.stashcat.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.DeviceDebug.class)
public class AboutTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /** The exported logs land in Otto's cloud here, not at the shared stand-in. */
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
        // JUnit runs @Before methods inside the rule, so this connection is set after the StandIn
        // rule has done its own setup for the test.
        SettingsSteps.connect(own);
    }

    @Test
    public void logsAreExportedIntoAnExportsFolderOfTheOwnCloud() throws Exception {
        Activity about = about();
        // The export row opens a dialog, and its neutral button starts the upload into the user's
        // personal cloud.
        SettingsSteps.tap(about.findViewById(R.id.ll_log_export));
        ((AlertDialog) SettingsSteps.dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // A lambda can only capture effectively final locals, so a one-element array carries the
        // folder found by the last poll out of the waitFor lambda.
        JSONObject[] folder = new JSONObject[1];
        assertTrue(StandIn.waitFor(() -> (folder[0] = exportsFolder()) != null));
        JSONArray[] files = new JSONArray[1];
        // Only once the folder exists are its files polled, by the folder's id. The condition
        // holds as soon as at least one file is there.
        assertTrue(StandIn.waitFor(() -> (files[0] = content(folder[0].optLong("id"), "files")).length() > 0));
        assertTrue(files[0].getJSONObject(0).getString("name").startsWith("log-"));
        // The screen takes touches again once every file is up.
        assertTrue(StandIn.waitFor(() -> about.findViewById(R.id.progress_bar).getVisibility() == View.GONE));
    }

    @Test
    public void privacyPageAndLicencesOpen() throws Exception {
        Activity about = about();
        // The header names the manifest's versionName.
        assertEquals(about.getString(R.string.app_name) + " 1.0", ((TextView) about.findViewById(R.id.titleView)).getText().toString());
        SettingsSteps.tap(about.findViewById(R.id.ll_privacy));
        // The privacy row replaces the fragment in the container with a WebViewFragment.
        assertTrue(shown(about) instanceof WebViewFragment);
        about.onBackPressed();
        // Back pops the privacy fragment, and settle() lets that finish before the licences row is
        // tapped.
        SettingsSteps.settle();

        SettingsSteps.tap(about.findViewById(R.id.ll_licenses));
        // The licences fragment is matched by its simple class name, since its class is not
        // referenced here.
        assertEquals("LibsSupportFragment", shown(about).getClass().getSimpleName());
    }

    private static Activity about() throws Exception {
        Activity main = StandIn.logIn(StandIn.user(1));
        // The about page is opened only after the private key has been stored for the signed-in
        // user.
        assertTrue(StandIn.waitFor(() -> App.getAppComponent().getAuthSettings().getPrivateKey() != null));
        assertTrue(shadowOf(main).clickMenuItem(2));
        // The about screen is the activity started by the menu click.
        Activity about = StandIn.next();
        SettingsSteps.settle();
        return about;
    }

    private static Fragment shown(Activity activity) {
        return ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static JSONObject exportsFolder() {
        // Folder id 0 is the top of the personal cloud. A null result keeps the waitFor poll going
        // until the exports folder appears.
        JSONArray folders = content(0, "folder");
        for (int i = 0; i < folders.length(); i++) {
            if ("edyou_exports".equals(folders.optJSONObject(i).optString("name"))) return folders.optJSONObject(i);
        }
        return null;
    }

    /** The files or folders in Otto's personal cloud folder, as the server has them. */
    private static JSONArray content(long folder, String kind) {
        try {
            // The kind argument picks the array under "content" ("files" or "folder"). A missing
            // key throws, and the catch below turns that into a test failure.
            return new OtherDevice(StandIn.user(1)).post("/folder/get", "type", "personal", "type_id",
                    StandIn.user(1).getString("id"), "folder_id", Long.toString(folder)).getJSONObject("content").getJSONArray(kind);
        } catch (Exception e) {
            // Every failure is rethrown unchecked, so callers, the polling lambdas among them,
            // need not declare or handle checked exceptions.
            throw new AssertionError(e);
        }
    }
}
