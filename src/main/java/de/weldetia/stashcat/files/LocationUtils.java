package de.weldetia.stashcat.files;

import android.app.Activity;
import android.location.Location;

import java.util.Date;
import java.util.Locale;

/**
 * Text forms of device locations.
 */
public abstract class LocationUtils {

    /**
     * e.g. "gps: 52.520008, 13.404954 (±12 m) at &lt;date and time of the fix&gt;"
     */
    public static String formatLocation(Activity activity, Location location) {
        // Without accuracy the part is left out. Locale.US keeps the "." as decimal point.
        String accuracy = location.hasAccuracy()
                ? String.format(Locale.US, " (±%.0f m)", location.getAccuracy())
                : "";
        // The time shown is the time of the fix, not the current time.
        return String.format(Locale.US, "%s: %.6f, %.6f%s at %s", location.getProvider(),
                location.getLatitude(), location.getLongitude(), accuracy,
                DateUtils.formatDateTime(activity, new Date(location.getTime())));
    }
}
