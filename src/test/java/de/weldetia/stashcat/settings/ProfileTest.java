// The profile page of the preferences: the account's status from the company's list, the profile picture.
package de.weldetia.stashcat.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.DeviceDebug.class)
public class ProfileTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /** Otto's status and picture change here, not at the shared stand-in. */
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
        SettingsSteps.connect(own);
    }

    @Test
    public void chosenStatusIsSetAndShownOnThePreferences() throws Exception {
        Activity preferences = SettingsSteps.preferences(1);
        SettingsSteps.tap(preferences.findViewById(R.id.ll_profile));
        // The profile page lists the user's name together with the company's status choices, the
        // two checked here among them.
        assertTrue(StandIn.texts(preferences).containsAll(java.util.List.of("Otto Brenner", "At the workbench", "On the road")));

        SettingsSteps.tapText(preferences.getWindow().getDecorView(), "On the road");

        // The status can be null until the app has applied the change, so that is checked before
        // its name is read.
        assertTrue(StandIn.waitFor(() -> App.getAppComponent().getUserInformation().getStatus() != null
                && "On the road".equals(App.getAppComponent().getUserInformation().getStatus().getName())));
        // The server must hold the same status name.
        assertEquals("On the road", me().getString("status"));
        preferences.onBackPressed();
        SettingsSteps.settle();
        // Back on the preferences, the status row shows the chosen status.
        assertEquals("On the road", ((TextView) preferences.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void pickedPictureBecomesTheProfileImageAndCanBeRemoved() throws Exception {
        Activity preferences = SettingsSteps.preferences(1);
        SettingsSteps.tap(preferences.findViewById(R.id.ll_profile));

        SettingsSteps.tap(preferences.findViewById(R.id.fb_profile));
        // The profile button opens a dialog. Its "choose" entry starts the picture picker.
        SettingsSteps.tapText(SettingsSteps.dialog().getWindow().getDecorView(), preferences.getString(R.string.profile_image_choose));
        // The picker is started for a result and wrapped in a system chooser.
        ShadowActivity.IntentForResult picker = shadowOf(preferences).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // The picked picture comes back as the result's data URI, as a gallery app would return
        // it.
        shadowOf(preferences).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        // Once the upload has gone through, the server's user record carries a non-empty image
        // value.
        assertTrue(StandIn.waitFor(() -> !me().optString("image").isEmpty()));

        SettingsSteps.tap(preferences.findViewById(R.id.fb_profile));
        // The "remove" entry of the same dialog must clear the image at the server.
        SettingsSteps.tapText(SettingsSteps.dialog().getWindow().getDecorView(), preferences.getString(R.string.profile_image_remove));
        assertTrue(StandIn.waitFor(() -> me().optString("image").isEmpty()));
    }

    /** Otto as the server has him. */
    private static JSONObject me() {
        try {
            // A reply without "user" throws, and the catch turns it into a test failure.
            return new OtherDevice(StandIn.user(1)).post("/users/me").getJSONObject("user");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A small picture in the app's cache, as a gallery app would hand it over. */
    private static Uri picture() throws Exception {
        File file = new File(App.getAppContext().getCacheDir(), "portrait.png");
        // A 64 by 64 bitmap filled with a single colour is enough for an upload.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file URI to the cache copy is handed over in place of a content URI.
        return Uri.fromFile(file);
    }
}
