package de.weldetia.stashcat.files;

import android.app.AlertDialog;
import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.CompanyDataManager;
import de.weldetia.stashcat_api.model.company.Company;
import de.weldetia.stashcat_api.model.company.CompanyServer;
import de.weldetia.stashcat_api.model.company.CompanyStyle;
import de.weldetia.stashcat_api.model.user.Location;

import java.util.List;
import java.util.Locale;

/**
 * The addresses of maps: the static preview image of a shared location (Mapbox, with the app's
 * access token) and the map styles the active company serves from its own map server.
 */
public abstract class LocationUrls {

    /**
     * Mapbox takes longitude before latitude. Both appear twice: once for the pin and once for the
     * center. %3$d is the zoom, and %4$d x %5$d is the size in pixels.
     */
    private static final String STATIC_MAP_URL =
            "https://api.mapbox.com/styles/v1/mapbox/streets-v10/static/pin-s(%1$s,%2$s)/%1$s,%2$s,%3$d/%4$dx%5$d?access_token=%6$s";
    private static final int PREVIEW_ZOOM = 15;
    private static final int PREVIEW_WIDTH = 600;
    private static final int PREVIEW_HEIGHT = 300;

    /**
     * The style of the company map server chosen last in {@link #showServerChooser}; the first
     * style until one is chosen.
     */
    private static int selectedStyle = 0;

    /**
     * @return the URL of a static map image with a pin on the location
     */
    public static String getUrl(Location location, Context context) {
        // Locale.US keeps the decimal point a "." in the URL whatever the device language is. Six
        // decimals, e.g. "13.404954".
        String longitude = String.format(Locale.US, "%.6f", location.getLongitude());
        String latitude = String.format(Locale.US, "%.6f", location.getLatitude());
        return String.format(Locale.US, STATIC_MAP_URL, longitude, latitude, PREVIEW_ZOOM, PREVIEW_WIDTH,
                PREVIEW_HEIGHT, context.getString(R.string.mapbox_api_key));
    }

    /**
     * Gives the map view the selected style of the active company's map server.
     *
     * @return the map server of the active company, or null if it has none (the map keeps its
     * default style then)
     */
    public static CompanyServer getServer(MapView mapView) {
        Company company = CompanyDataManager.INSTANCE.getCurrentCompany();
        // Only the first map server of the company is used.
        if (company == null || company.getMaps().isEmpty()) {
            return null;
        }
        CompanyServer server = company.getMaps().get(0);
        applyStyle(server, mapView);
        return server;
    }

    /**
     * Gives the map view the selected style of the active company's map server, if there is one.
     */
    public static void configure(MapView mapView) {
        getServer(mapView);
    }

    /**
     * Lets the user pick one of the server's styles and shows the map in it.
     */
    public static void showServerChooser(Context context, CompanyServer server, MapView mapView) {
        List<CompanyStyle> styles = server.getStyles();
        String[] names = new String[styles.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = styles.get(i).getName();
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.map)
                .setSingleChoiceItems(names, selectedStyle < names.length ? selectedStyle : 0, (dialog, which) -> {
                    // The choice is stored before it is applied, because applyStyle reads it.
                    selectedStyle = which;
                    applyStyle(server, mapView);
                    dialog.dismiss();
                })
                .show();
    }

    private static void applyStyle(CompanyServer server, MapView mapView) {
        List<CompanyStyle> styles = server.getStyles();
        if (styles.isEmpty()) {
            return;
        }
        // An index beyond this server's styles falls back to the first style.
        CompanyStyle style = styles.get(selectedStyle < styles.size() ? selectedStyle : 0);
        mapView.setStyleUrl(server.getProtocol() + "://" + server.getServer() + style.getPath());
    }
}
