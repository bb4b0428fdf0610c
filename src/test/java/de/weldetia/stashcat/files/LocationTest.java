// A location sent in a chat (the send-location screen takes the device's position from the LocationManager) and
// the chat's locations on a map (Mapbox is a plain stand-in: markers, no tiles).
package de.weldetia.stashcat.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.map.fragments.SendLocationFragment;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;

/**
 * Every test logs in and opens the "Workshop" channel. LocationManager positions are simulated,
 * and messages from other users are sent through OtherDevice.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void currentPositionIsSentAsLocationMessage() throws Exception {
        TopBarActivity chat = FileSteps.openChannel(FileSteps.logIn(), "Workshop");
        // Grants the location permissions and switches both providers on, so the location flow
        // goes ahead.
        allowLocation(true);
        // the panel offers the entry only in beta and test builds; its listener is the same in this one
        assertEquals(View.GONE, chat.findViewById(R.id.ll_use_location).getVisibility());
        // performClick calls the click listener even on a view that is GONE, so the hidden entry
        // can still be exercised.
        chat.findViewById(R.id.ll_use_location).performClick();
        ShadowActivity.IntentForResult request = shadowOf(chat).peekNextStartedActivityForResult();
        // A plain startActivity is recorded with request code -1, because Activity.startActivity
        // goes through startActivityForResult with -1. Such entries are skipped until the first
        // real result request.
        while (request.requestCode == -1) {
            shadowOf(chat).getNextStartedActivityForResult();
            request = shadowOf(chat).peekNextStartedActivityForResult();
        }
        assertEquals(9876, request.requestCode);
        // The request must target the screen hosted with SendLocationFragment. StandIn.next then
        // returns that screen.
        assertEquals(SendLocationFragment.class, request.intent.getSerializableExtra("targetFragment"));
        TopBarActivity send = StandIn.next(TopBarActivity.class);

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(53.5461);
        fix.setLongitude(9.9661);
        fix.setTime(System.currentTimeMillis());
        // The simulated network fix is what the send screen takes as the device's position.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The message input shows once the screen is ready, and only then is Send picked.
        StandIn.waitFor(() -> send.findViewById(R.id.message_input).isShown());
        FileSteps.menuItem(send, send.getString(R.string.menu_title_send));
        assertTrue(send.isFinishing());
        // Hands the send screen's result code and intent back to the chat, as the system would
        // when that screen closes.
        FileSteps.answer(chat, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        // The location message is queued, and it reaches the server only when the send service has
        // run.
        FileSteps.runSendService();

        // Reads channel 1, the same id that sendLocation posts to, through another device. The
        // tolerance of 1e-6 allows for double rounding.
        JSONObject location = FileSteps.newestMessage(1).getJSONObject("location");
        assertEquals(53.5461, location.getDouble("latitude"), 1e-6);
        assertEquals(9.9661, location.getDouble("longitude"), 1e-6);
    }

    @Test
    public void mapShowsEachSendersNewestLocation() throws Exception {
        // Try-with-resources closes both devices before the app logs in. The first sender sends
        // twice, the second once.
        try (OtherDevice otto = new OtherDevice(StandIn.user(1)); OtherDevice ines = new OtherDevice(StandIn.user(2))) {
            sendLocation(otto, 53.50, 9.90);
            sendLocation(otto, 53.55, 9.99);
            sendLocation(ines, 54.32, 10.13);
        }
        TopBarActivity chat = FileSteps.openChannel(FileSteps.logIn(), "Workshop");
        allowLocation(true);
        FileSteps.menuItem(chat, chat.getString(R.string.title_info));
        StandIn.waitFor(() -> chat.findViewById(R.id.ll_map) != null && chat.findViewById(R.id.ll_map).isShown());
        chat.findViewById(R.id.ll_map).performClick();
        StandIn.waitFor(() -> chat.findViewById(R.id.mapView) != null);
        // Moves the main looper's clock on by three seconds, so delayed main-thread work in the
        // map screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // A one-slot array lets the callback lambda store the list, since lambdas can only capture
        // effectively final locals.
        List<Marker>[] markers = new List[1];
        ((MapView) chat.findViewById(R.id.mapView)).getMapAsync(map -> markers[0] = map.getMarkers());
        StandIn.waitFor(() -> markers[0] != null);
        Map<String, double[]> shown = new HashMap<>();
        for (Marker marker : markers[0]) shown.put(marker.getTitle(), new double[]{marker.getPosition().getLatitude(), marker.getPosition().getLongitude()});
        // Markers are keyed by title, one entry per sender. Three locations were sent, and two
        // entries mean one location per sender. The first sender's entry must be the later
        // position, 53.55/9.99, not 53.50/9.90.
        assertEquals(2, shown.size());
        assertEquals(53.55, shown.get("Otto Brenner")[0], 1e-6);
        assertEquals(9.99, shown.get("Otto Brenner")[1], 1e-6);
        assertEquals(54.32, shown.get("Ines Varga")[0], 1e-6);
    }

    @Test
    public void withLocationSwitchedOffTheSettingsAreOfferedInstead() throws Exception {
        TopBarActivity chat = FileSteps.openChannel(FileSteps.logIn(), "Workshop");
        allowLocation(false);
        chat.findViewById(R.id.ll_use_location).performClick();
        // Drains every queued request and checks that none uses the send-location request code.
        // With location off, that screen must not start.
        for (ShadowActivity.IntentForResult request; (request = shadowOf(chat).getNextStartedActivityForResult()) != null; ) {
            assertTrue(request.requestCode != 9876);
        }
        assertTrue(StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(StandIn.texts(dialog.getWindow().getDecorView()).contains(chat.getString(R.string.title_cant_get_location)));
        // The positive button should lead to the system location settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<String> started = new java.util.ArrayList<>();
        // getNextStartedActivity consumes entries, so the actions are kept in a list across
        // retries until the settings action turns up.
        assertTrue(StandIn.waitFor(() -> {
            for (Intent intent; (intent = shadowOf(chat).getNextStartedActivity()) != null; ) started.add(intent.getAction());
            return started.contains(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        }));
    }

    /** The app may use the location; the device's location is switched on or off. */
    private static void allowLocation(boolean on) {
        // Both permissions are granted, so only the provider switches decide the outcome.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS and network are always set together, so neither provider can supply a fix when on is
        // false.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    private static void sendLocation(OtherDevice device, double latitude, double longitude) throws Exception {
        device.post("/message/send", "channel_id", "1", "target", "channel", "text", "",
                "latitude", Double.toString(latitude), "longitude", Double.toString(longitude));
        // Sleeps just over a second after each send, so two sends from the same device are at
        // least one second apart in time.
        Thread.sleep(1100);
    }
}
