/*
 * Asks the user whether to allow a key-sync request. It shows the requester's IP and, when known,
 * its location, both as text and as a marker on a Mapbox map. The ip and a parcelable location
 * come in through the arguments. Allowing replaces this screen with KeySyncCodeFragment, which
 * sends the key; denying aborts the sync on the socket client and finishes the activity. The
 * MapView needs the fragment's lifecycle events forwarded to it, which the overrides at the end
 * do.
 */
package de.weldetia.stashcat.keysync;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.KeySyncRequestedActivity;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.LocationUrls;
import de.weldetia.stashcat.flavor_classes.FlavorConfig;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.model.socket.KeySyncRequestLocation;

public class KeySyncRequestFragment extends ViewInitFragment {

    private MapView mapView;
    private Activity hostActivity;
    /**
     * Null when no location argument was passed; the map then stays uncentered and the text uses
     * the unknown-location message.
     */
    private KeySyncRequestLocation requestLocation;
    private String ip;

    @Override
    protected void readArguments(Bundle arguments) {
        // The keys "ip" and "location" must match those the caller puts in the bundle; a missing
        // key leaves the field null.
        ip = arguments.getString("ip");
        requestLocation = arguments.getParcelable("location");
    }

    @Override
    protected void onInitialized(Bundle savedInstanceState) {
        super.onInitialized(savedInstanceState);
        // mapView is assigned in initViews and is dereferenced here without a null check.
        mapView.onCreate(savedInstanceState);
        if (requestLocation != null) {
            // Centers the map on the request location and marks it
            LatLng latLng = new LatLng();
            latLng.setLatitude(requestLocation.getLatitude());
            latLng.setLongitude(requestLocation.getLongitude());
            final MarkerOptions marker = new MarkerOptions();
            marker.setPosition(latLng);
            // Camera and marker are applied only once the map is ready, asynchronously; a zoom of
            // 10.0 frames roughly a city-sized area around the point.
            mapView.getMapAsync((MapboxMap mapboxMap) -> {
                mapboxMap.setCameraPosition(new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(10.0)
                        .build());
                mapboxMap.addMarker(marker);
            });
        }

        ((KeySyncRequestedActivity) hostActivity).setButton(KeySyncRequestedActivity.ButtonType.POSITIVE, (View v) -> onAllow(), R.string.allow);
        ((KeySyncRequestedActivity) hostActivity).setButton(KeySyncRequestedActivity.ButtonType.NEGATIVE, (View v) -> onDeny(), R.string.do_not_allow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_key_sync_requested, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Mapbox SDK must be initialised with its access token before a MapView is inflated,
        // so this happens in onCreate, ahead of onCreateView.
        Mapbox.getInstance(App.getAppContext(), getString(R.string.mapbox_api_key));
        // When the flavor supplies a client builder, Mapbox's HTTP requests go through it;
        // otherwise the SDK keeps its default client.
        if (FlavorConfig.newBaseBuilder() != null) {
            HttpRequestUtil.setOkHttpClient(FlavorConfig.newBaseBuilder());
        }
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        // Only stores the activity; the button setup in onInitialized and onDeny both rely on this
        // field.
        this.hostActivity = activity;
    }

    @Override
    protected void initViews(View view, Context context) {
        // Initialize text view
        TextView descriptionView = view.findViewById(R.id.tv_description);
        // The message strings are rendered as HTML, so formatting in the string resources shows up
        // in the text view.
        descriptionView.setText(Html.fromHtml(getLocationMessage()));
        // Initialize map view
        mapView = view.findViewById(R.id.mapView);
        LocationUrls.configure(mapView);
    }

    @Override
    public boolean isBackAllowed() {
        return false;
    }

    /**
     * Creates a legible message based on the request location object.
     *
     * @return The html message.
     */
    private String getLocationMessage() {
        // The branch order decides the message. For example, city "Bonn" with an empty region uses
        // the city-or-region text with "Bonn", and empty city and region with country "FR" uses
        // the country text. City and region must be non-null, or isEmpty throws.
        if (requestLocation == null) {
            return getString(R.string.dialog_key_sync_request_message_unknown_location, this.ip);
        } else if (!requestLocation.getCity().isEmpty() && !requestLocation.getRegion().isEmpty()) {
            // City and region are set
            return getString(R.string.dialog_key_sync_request_message_city_and_region, this.ip, requestLocation.getCity(), requestLocation.getRegion());
        } else if (!requestLocation.getCity().isEmpty() && requestLocation.getRegion().isEmpty()) {
            // City but no region/state are set
            return getString(R.string.dialog_key_sync_request_message_city_or_region, this.ip, requestLocation.getCity());
        } else if (requestLocation.getCity().isEmpty() && !requestLocation.getRegion().isEmpty()) {
            // Region but no city are set
            return getString(R.string.dialog_key_sync_request_message_city_or_region, this.ip, requestLocation.getRegion());
        } else if (requestLocation.getCity().isEmpty() && requestLocation.getRegion().isEmpty() && !requestLocation.getCountry().isEmpty()) {
            // Only country is set
            return getString(R.string.dialog_key_sync_request_message_country, this.ip, requestLocation.getCountry());
        } else {
            // Reached when the location exists but its city, region and country are all empty.
            return getString(R.string.dialog_key_sync_request_message_unknown_location, this.ip);
        }
    }

    /**
     * Is called when the user allows the key request.
     * <p>
     * The user is forwarded to the fragment that generates the sync code.
     */
    private void onAllow() {
        KeySyncCodeFragment fragment = new KeySyncCodeFragment();
        // Replaces this screen inside R.id.container; the new fragment generates its code and
        // sends the key in its own onCreate.
        replaceFragment(fragment, true, R.id.container);
    }

    /**
     * Is called when the user denies the key request.
     * <p>
     * The key sync is declined and the activity is closed.
     */
    private void onDeny() {
        // The abort goes to the socket client before the activity closes, so declining reaches the
        // server side and is not just a dismissed screen.
        ApiProvider.getApi().getSocketClient().abortKeySync();
        hostActivity.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The isDestroyed check skips saving map state once onDestroyView has already destroyed
        // the map.
        if (mapView != null && !mapView.isDestroyed()) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // mapView is still null if the view was never created, so each forwarded lifecycle call is
        // guarded.
        if (mapView != null) {
            mapView.onStart();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) {
            // The map is destroyed together with the view rather than the fragment, because
            // initViews creates a new mapView reference each time the view is built.
            mapView.onDestroy();
        }
    }
}
