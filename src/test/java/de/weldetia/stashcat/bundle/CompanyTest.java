// Choosing the company from the main screen's avatar, against the server stand-in.
package de.weldetia.stashcat.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.testing.StandIn;

/**
 * Checks company id 1 before and after the choice; the test taps the first row and expects that
 * choice to leave company 1 selected.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void avatarOpensTheCompaniesAndChoosingOneReturnsToMain() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(1));
        assertEquals(1, App.getAppComponent().getCompanyPreferences().getCompanyId());
        // The avatar sits in the action bar's custom view, not in the activity's own layout.
        View avatar = main.getSupportActionBar().getCustomView().findViewById(R.id.iv_avatar);
        avatar.performClick();
        Activity screen = StandIn.next(TopBarActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The company list fills after the screen opens, so the test waits for the company name
        // before tapping the first row.
        assertTrue(StandIn.waitFor(() -> StandIn.texts(list).contains("Harbour Lane Workshop")));
        list.getChildAt(0).performClick();
        assertNotNull(StandIn.next(MainActivity.class));
        assertEquals(1, App.getAppComponent().getCompanyPreferences().getCompanyId());
    }
}
