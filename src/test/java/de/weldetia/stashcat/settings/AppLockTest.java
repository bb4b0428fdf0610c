// The app lock: a PIN set up on the security page, asked for when the app comes back or after the auto-lock time;
// fingerprint only where there is hardware (the stand-in reports none).
package de.weldetia.stashcat.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import java.time.Duration;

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
import de.weldetia.stashcat.activities.StartActivity;
import de.weldetia.stashcat.activities.UnLockActivity;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.PrivacySettings;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.DeviceDebug.class)
public class AppLockTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /**
     * The array is indexed by digit value, so DIGITS[7] is the view for key 7. type() relies on
     * this order.
     */
    private static final int[] DIGITS = {R.id.ll0, R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4, R.id.ll5, R.id.ll6, R.id.ll7, R.id.ll8, R.id.ll9};
    /** This class's own stand-in (see SettingsSteps.connect): no encryption set-up opens over the lock. */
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
    public void pinSetUpIsAskedForWhenTheAppComesBack() throws Exception {
        Activity preferences = securityPage();
        // setPin leaves the PIN stored in the privacy settings as entered; the next lines read it
        // back as plain digits.
        setPin(preferences, "246810");
        PrivacySettings privacy = App.getAppComponent().getPrivacySettings();
        assertTrue(privacy.getPinEnabled());
        assertEquals("246810", privacy.getPinCode());

        // Sending the app to the background and back must start the unlock screen as the next
        // activity.
        StandIn.background();
        StandIn.foreground();
        Activity lock = StandIn.next();
        assertTrue(lock instanceof UnLockActivity);
        type(lock, "246810");

        // After the correct PIN the lock screen finishes and returns RESULT_OK to whatever started
        // it.
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    @Test
    public void wrongPinKeepsTheAppLocked() throws Exception {
        setPin(securityPage(), "135790");
        StandIn.background();
        StandIn.foreground();
        Activity lock = StandIn.next();

        // This PIN differs from the set one only in its last digit; the lock screen must stay
        // open.
        type(lock, "135791");

        assertFalse(lock.isFinishing());
        // After a wrong entry the same lock screen still takes a correct PIN.
        type(lock, "135790");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void autoLockLocksAfterTheChosenIdleTime() throws Exception {
        Activity preferences = securityPage();
        setPin(preferences, "112233");
        SettingsSteps.tap(preferences.findViewById(R.id.ll_auto_lock));
        // The option text is built from the same format string as the list entry, with "30" filled
        // in, so tapText finds the 30-second entry.
        SettingsSteps.tapText(preferences.getWindow().getDecorView(), preferences.getString(R.string.item_auto_lock_seconds, "30"));
        assertEquals(30, App.getAppComponent().getEffectivePinDelay());
        preferences.onBackPressed();
        SettingsSteps.settle();

        // The user interaction marks the start of the idle time that the looper clock then runs
        // past.
        preferences.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // After 20 of the 30 seconds no activity has been started yet, so peekNextStartedActivity
        // returns null.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Another 11 seconds makes 31 seconds idle, one past the chosen delay, and the lock must
        // now start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertTrue(StandIn.next() instanceof UnLockActivity);
    }

    @Test
    public void switchingThePinOffAsksForItFirst() throws Exception {
        Activity preferences = securityPage();
        setPin(preferences, "909090");

        // Switching the PIN off does not take effect at once. The page first asks for the current
        // PIN, shown by the title.
        SettingsSteps.touchAndTap(preferences.findViewById(R.id.switch_use_pin_code));
        assertEquals(preferences.getString(R.string.title_actual_pin_code), ((TextView) preferences.findViewById(R.id.tv_title)).getText().toString());
        type(preferences, "909090");

        assertFalse(App.getAppComponent().getPrivacySettings().getPinEnabled());
        // After the correct PIN the PIN is off and the page is back at its switch.
        assertTrue(preferences.findViewById(R.id.switch_use_pin_code).isShown());
    }

    @Test
    public void fingerprintIsNotOfferedWithoutHardware() throws Exception {
        Activity preferences = securityPage();
        setPin(preferences, "565656");

        // The row for fingerprint unlock is hidden, while auto-lock is still enabled with the PIN
        // alone.
        assertFalse(preferences.findViewById(R.id.ll_fingerprint).isShown());
        assertTrue(preferences.findViewById(R.id.ll_auto_lock).isEnabled());
    }

    /** Otto signs in, opens the app from the launcher (its start screen) and then the security page. */
    private static Activity securityPage() throws Exception {
        StandIn.logIn(StandIn.user(1));
        StandIn.launch(StartActivity.class);
        // The preferences screen is reached from the activity that StartActivity started.
        Activity preferences = SettingsSteps.preferences(StandIn.next());
        // The test waits for the private key before it opens the security page.
        assertTrue(StandIn.waitFor(() -> App.getAppComponent().getAuthSettings().getPrivateKey() != null));
        SettingsSteps.tap(preferences.findViewById(R.id.ll_security));
        return preferences;
    }

    /** Switches the PIN on and enters it twice, confirming each with the apply item. */
    private static void setPin(Activity preferences, String pin) {
        SettingsSteps.touchAndTap(preferences.findViewById(R.id.switch_use_pin_code));
        // The apply item is looked up once and tapped for both entries. The first tap must change
        // the title to the retry prompt.
        MenuItem apply = SettingsSteps.optionsMenu(preferences).findItem(R.id.action_apply);
        type(preferences, pin);
        SettingsSteps.tapItem(preferences, apply);
        assertEquals(preferences.getString(R.string.title_retry_pin_code), ((TextView) preferences.findViewById(R.id.tv_title)).getText().toString());
        type(preferences, pin);
        SettingsSteps.tapItem(preferences, apply);
        // When the switch is visible again, both entries matched and the PIN setup screen has
        // closed.
        assertTrue(preferences.findViewById(R.id.switch_use_pin_code).isShown());
    }

    private static void type(Activity screen, String digits) {
        // Each character minus '0' gives its index in DIGITS, so "246" presses ll2, ll4 and ll6. A
        // character other than 0 to 9 falls outside the array and throws. settle() runs once,
        // after all presses.
        for (char digit : digits.toCharArray()) screen.findViewById(DIGITS[digit - '0']).performClick();
        SettingsSteps.settle();
    }
}
