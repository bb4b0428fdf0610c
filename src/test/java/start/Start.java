// The program's start under Robolectric against the server stand-in: launches StartActivity and prints the screen it leads to.
package start;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.weldetia.stashcat.activities.StartActivity;
import de.weldetia.stashcat.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void start() throws Exception {
        Activity start = StandIn.launch(StartActivity.class);
        Activity next = StandIn.next();
        // next() returns null when nothing is started within 20 s; StartActivity itself is printed
        // then.
        Activity shown = next != null ? next : start;
        System.out.println("Showing: " + shown.getClass().getSimpleName());
        for (String text : StandIn.texts(shown)) System.out.println("  " + text);
    }
}
