// The purchase screen (preferences' licence row): the billing stand-in's store has sold nothing, so it shows unpaid.
package de.weldetia.stashcat.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.InAppPurchaseActivity;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.DeviceDebug.class)
public class InAppPurchaseTest {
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
    public void purchaseScreenShowsUnpaidAndTheStoreSellsNothing() throws Exception {
        // The preferences screen is opened for user 1.
        Activity preferences = SettingsSteps.preferences(1);
        SettingsSteps.tap(preferences.findViewById(R.id.ll_in_app_purchase));
        // The purchase screen is the activity started by the licence row.
        Activity purchase = StandIn.next();
        assertTrue(purchase instanceof InAppPurchaseActivity);
        Button state = purchase.findViewById(R.id.btn_billing_current);
        Button buy = purchase.findViewById(R.id.btn_purchase);
        // The purchase content appears only after the billing setup has answered, so the state is
        // read only once it is shown.
        assertTrue(StandIn.waitFor(() -> purchase.findViewById(R.id.ll_purchase_content).isShown()));
        assertEquals(purchase.getString(R.string.purchase_state_unpaid), state.getText().toString());

        // The buy button is disabled while a purchase attempt runs. Waiting until it is enabled
        // again means that attempt has ended.
        SettingsSteps.tap(buy);
        assertTrue(StandIn.waitFor(buy::isEnabled));
        // Since nothing was sold, the state after the attempt is still unpaid, and the state
        // button stays disabled.
        assertEquals(purchase.getString(R.string.purchase_state_unpaid), state.getText().toString());
        assertFalse(state.isEnabled());
    }
}
