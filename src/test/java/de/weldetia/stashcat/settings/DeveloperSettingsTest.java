// The developer settings row of the preferences: database copy to the exports folder, reached from its row.
package de.weldetia.stashcat.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.AppDirs;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.DeviceDebug.class)
public class DeveloperSettingsTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /** This class's own stand-in (see SettingsSteps.connect). */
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
    public void databaseIsCopiedToTheExportsFolder() throws Exception {
        // Both storage permissions are granted beforehand, so no permission request comes before
        // the copy.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity preferences = SettingsSteps.preferences(1);
        SettingsSteps.tap(preferences.findViewById(R.id.ll_dev));
        // The copy goes into AppDirs.exportsDir under the database's file name.
        File copy = new File(AppDirs.exportsDir, "dbStashCat_v2.db");
        // Any copy from an earlier run is removed first, so a length above zero proves that this
        // run wrote it. The delete's result is ignored because the file may not exist.
        copy.delete();

        SettingsSteps.tap(preferences.findViewById(R.id.ll_clone_db));

        // The copy is polled by file length, since it is written off the test thread.
        assertTrue(StandIn.waitFor(() -> copy.length() > 0));
    }
}
