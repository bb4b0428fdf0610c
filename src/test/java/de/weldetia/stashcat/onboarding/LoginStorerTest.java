// Logging in with a profile stored in the companion "login storer" app, against the server stand-in.
package de.weldetia.stashcat.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.LoginActivity;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.dialog.AppSignInDialog;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.testing.StandIn;
import remote.loginstorer.service.aidl.KeyValueStore;

/**
 * Tests whether the login screen offers profiles from the companion login storer app.
 * installStorer registers that package and answers the app's bind request with a KeyValueStore
 * that returns a JSON array of profiles for "edyou". The screen then shows AppSignInDialog, and a
 * row click logs in with that profile and keeps its cryptoPassword. Without the install, the
 * storer icon stays hidden and no dialog fragment is added. That absence is checked only after
 * AsyncTask's pool is idle.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStorerTest {
    /**
     * Used both for the installed package and for the bind intent, so the two always agree.
     */
    private static final String STORER = "de.jalvirio.stashcat.stashcatloginstorer";

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void storedProfileLogsIn() throws Exception {
        JSONObject user = StandIn.user(1);
        // Of the profile's fields, the test checks username and password through the login and
        // cryptoPassword through the stored crypto key.
        installStorer(new JSONArray().put(new JSONObject().put("name", "Harbour Lane").put("apiUrl", "").put("pushUrl", "")
                .put("flavour", "standard").put("username", user.getString("email")).put("password", user.getString("password"))
                .put("cryptoPassword", "kept-key-phrase").put("imageUtl", "")).toString());
        LoginActivity login = StandIn.launch(LoginActivity.class);
        DialogFragment[] shown = new DialogFragment[1];
        // The assignment inside the condition keeps the fragment. The wait also requires its
        // dialog, which exists only after the fragment has been shown.
        assertTrue(StandIn.waitFor(() -> (shown[0] = (DialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag(AppSignInDialog.class.getSimpleName())) != null && shown[0].getDialog() != null));
        assertTrue(login.findViewById(R.id.ib_login_storer).isShown());
        RecyclerView accounts = shown[0].getDialog().findViewById(R.id.recycler);
        assertTrue(StandIn.texts(accounts).contains(user.getString("email")));
        // The single profile is the first row, and clicking it starts the login.
        accounts.getChildAt(0).findViewById(R.id.ll_row).performClick();
        // The main looper is moved on 200 ms so that delayed work after the click runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The login first starts TopBarActivity and then MainActivity, checked in that order.
        assertNotNull(StandIn.next(TopBarActivity.class));
        assertNotNull(StandIn.next(MainActivity.class));
        assertEquals(user.getLong("id"), App.getAppComponent().getAuthSettings().getUserId());
        // The crypto key comes from the profile's cryptoPassword, not from anything typed.
        assertEquals("kept-key-phrase", App.getAppComponent().getAuthSettings().getCryptoKey());
    }

    @Test
    public void withoutTheCompanionAppNoProfilesAreOffered() throws Exception {
        LoginActivity login = StandIn.launch(LoginActivity.class);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // No active or queued task in AsyncTask's shared pool means the screen's background work
        // has finished. Only then can the two absence checks below be trusted.
        assertTrue(StandIn.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()));
        assertFalse(login.findViewById(R.id.ib_login_storer).isShown());
        assertNull(login.getSupportFragmentManager().findFragmentByTag(AppSignInDialog.class.getSimpleName()));
    }

    /** Installs the companion app and answers its RemoteService binding with a store that holds the profiles under "edyou". */
    private static void installStorer(String profiles) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = STORER;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = STORER;
        info.applicationInfo.nonLocalizedLabel = "Login Storer";
        shadowOf(app.getPackageManager()).installPackage(info);
        KeyValueStore.Stub store = new KeyValueStore.Stub() {
            @Override
            public String get(String key) {
                // Any key other than "edyou" gets null.
                return key.equals("edyou") ? profiles : null;
            }
        };
        Intent bind = new Intent(STORER + ".RemoteService").setPackage(STORER);
        // Robolectric hands store to the app only for a bind intent equal to this one, so the
        // action and package must match what the app binds with.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(STORER, STORER + ".RemoteService"), store);
    }
}
