/*
 * Lets the user pick a location and send it. Once the map is ready, it asks for location
 * permission, gets a device fix from the location engine, centres the map on it with a marker, and
 * then lets taps on the map move that marker. The current choice lives in location, which gates
 * the apply item and is returned to the calling activity with the typed message. While no fix has
 * arrived, a searching snackbar shows, and a timer later swaps it for a not-found snackbar that
 * links to the system location settings.
 */
package de.weldetia.stashcat.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineListener;
import com.mapbox.android.core.location.LocationEnginePriority;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.plugins.localization.LocalizationPlugin;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.LocationUrls;
import de.weldetia.stashcat.files.SystemUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.model.user.Location;

import java.util.List;

public class SendLocationFragment extends MapBaseFragment implements LocationEngineListener, PermissionsListener {

    private Location location;
    private Snackbar searchingSnackbar;
    private Snackbar notFoundSnackbar;
    private PermissionsManager permissionsManager;
    private LocationEngine locationEngine;
    private EditText messageInput;
    private MenuItem applyItem;
    private LocationComponent locationComponent;
    private Marker selectedMarker = null;
    private Handler handler;
    private LocalizationPlugin localizationPlugin;

    // Runs after the search timeout: if still no location, offer the location settings
    private Runnable timeoutRunnable = () -> {
        // Acts only while no location has been set; once updateLocation has run, a pending timeout
        // does nothing.
        if (location == null) {
            if (searchingSnackbar != null) {
                searchingSnackbar.dismiss();
            }
            if (notFoundSnackbar != null) {
                notFoundSnackbar.show();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_location_mapbox, container, false);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared first so that items from the host or from earlier inflations do not
        // appear beside this screen's items.
        menu.clear();
        inflater.inflate(R.menu.menu_location_send, menu);
        menu.findItem(R.id.action_open_ext).setOnMenuItemClickListener((item) -> {
            openInMaps();
            return true;
        });
        applyItem = menu.findItem(R.id.action_apply);
        applyItem.setOnMenuItemClickListener((item) -> {
            sendResult();
            return true;
        });

        // The apply item is enabled only once a location exists; the menu may be built after a fix
        // arrives, so the state is set here as well as in updateLocation and in the map click
        // handler.
        ViewUtils.setMenuItemEnabled(applyItem, location != null);
    }

    @Override
    public void updateTitle() {
        actionBar.setTitle(getString(R.string.nav_item_use_location));
    }

    @Override
    protected void readArguments(Bundle args) {
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        super.initToolbar(activity);
        // Adjust-resize keeps the message field above the soft keyboard by shrinking the window.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void initViews(View v, Context context) {
        messageInput = v.findViewById(R.id.message_input);

        fab = v.findViewById(R.id.fab);
        progressBar6 = v.findViewById(R.id.progressBar);
        mapView = v.findViewById(R.id.mapView);

        company = LocationUrls.getServer(mapView);

        if (company != null && company.getStyles().size() > 1) {
            fab.setOnClickListener(v1 -> LocationUrls.showServerChooser(getContext(), company, mapView));
            fab.show();
        }

        // Both snackbars are indefinite, so each stays until code dismisses it; the not-found one
        // gets a Check action that opens the system location settings.
        searchingSnackbar = Snackbar.make(mapView, R.string.searching_location, Snackbar.LENGTH_INDEFINITE);
        notFoundSnackbar = Snackbar.make(mapView, R.string.snackbar_message_location_not_found, Snackbar.LENGTH_INDEFINITE);
        notFoundSnackbar.setAction(R.string.check, v1 -> context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
        // The message field stays hidden until a location has been found.
        messageInput.setVisibility(View.GONE);
        // Handler on the main looper, used to post the search timeout.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onInitialized(@Nullable Bundle savedInstanceState) {
        super.onInitialized(savedInstanceState);
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(da -> {
            localizationPlugin = new LocalizationPlugin(mapView,da);
            localizationPlugin.matchMapLanguageWithDeviceDefault();
            progressBar6.setVisibility(View.GONE);
            da.getUiSettings().setLogoEnabled(false);
            // mapboxMap must be set before enableLocation, which reads it; a non-null value also
            // tells onResume that the map is ready.
            mapboxMap = da;
            enableLocation();
            da.addOnMapClickListener(lng -> {
                // Only the marker created for the device fix is moved; before a fix exists there
                // is no selected marker, so taps do nothing, and after one, each tap moves it and
                // replaces location with the tapped point.
                for (Marker m : da.getMarkers()) {
                    if (m == selectedMarker) {
                        m.setPosition(lng);
                        location = new Location(lng.getLatitude(), lng.getLongitude());
                        da.selectMarker(m);
                        ViewUtils.setMenuItemEnabled(applyItem, location != null);
                        break;
                    }
                }
            });
        });
    }


    /**
     * Without permission, a request is started; once it is granted, onResume calls this again and
     * location is enabled.
     */
    private void enableLocation() {
        if(getContext() != null) {
            if (PermissionsManager.areLocationPermissionsGranted(getContext())) {
                // Activate the LocationComponent
                locationComponent = mapboxMap.getLocationComponent();
                // The component draws the device position in normal render mode, while coordinates
                // are obtained through a separate location engine below.
                locationComponent.activateLocationComponent(getContext());

                locationComponent.setRenderMode(RenderMode.NORMAL);

                requestLocationUpdates();
            } else {
                // Requesting permission shows a system dialog with this fragment as listener;
                // onResume retries once the grant is in place.
                permissionsManager = new PermissionsManager(this);
                permissionsManager.requestLocationPermissions(getActivity());
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        // Reached only after the permission check, which is why the missing-permission lint
        // warning is suppressed.
        locationEngine = new LocationEngineProvider(getContext())
                .obtainBestLocationEngineAvailable();
        locationEngine.setPriority(LocationEnginePriority.BALANCED_POWER_ACCURACY);
        locationEngine.activate();

        // A cached last fix is used at once; otherwise live updates are requested, this fragment
        // listens for them, and the 20000 ms timeout and the searching snackbar start.
        android.location.Location lastLocation = locationEngine.getLastLocation();
        if (lastLocation != null) {
            updateLocation(lastLocation);
        } else {
            locationEngine.requestLocationUpdates();
            locationEngine.addLocationEngineListener(this);

            handler.postDelayed(timeoutRunnable, 20000);
            searchingSnackbar.show();
        }
    }

    private void updateLocation(android.location.Location lastLocation) {
        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        // location is what gets sent and what enables the apply item.
        location = new Location(latLng.getLatitude(), latLng.getLongitude());

        CameraPosition position = new CameraPosition.Builder()
                .zoom(17)
                .target(latLng)
                .build();

        mapboxMap.setCameraPosition(position);

        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .title(getString(R.string.your_location));
        // The added marker becomes selectedMarker, the one that map taps move.
        selectedMarker = mapboxMap.addMarker(markerOptions);
        mapboxMap.selectMarker(selectedMarker);

        ViewUtils.setMenuItemEnabled(applyItem, location != null);
        // One fix is enough, so the engine is deactivated; the snackbar dismissal and the field
        // reveal are posted to their views' queues so they run on the UI thread.
        locationEngine.deactivate();
        searchingSnackbar.getView().post(() -> searchingSnackbar.dismiss());
        messageInput.post(() -> messageInput.setVisibility(View.VISIBLE));
    }


    @Override
    public void onConnected() {
        // Invoked by the engine once it connects; updates are requested again so the listener
        // receives fixes.
        locationEngine.requestLocationUpdates();
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        if (location != null) {
            updateLocation(location);
            // The listener is removed after the first non-null fix, so later fixes add no more
            // markers.
            locationEngine.removeLocationEngineListener(this);
        }
    }

    @Override
    public void onExplanationNeeded(List<String> list) {

    }

    @Override
    public void goBack() {
        Activity activity = getActivity();
        if (activity != null) {
            // Going back finishes the whole host activity without setting a result.
            getActivity().finish();
        }
    }

    private void sendResult() {
        if (location != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("location", location);
            // The result carries the chosen location and the typed message text, and the caller
            // receives it with RESULT_OK.
            bundle.putString("message", messageInput.getText().toString());
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // Activity finished ok, return the data
            Activity a = getActivity();
            if (a != null) {
                a.setResult(Activity.RESULT_OK, intent);
                a.finish();
            }
        } else {
            // Without a location, applying shows the location-disabled dialog instead of returning
            // a result.
            SystemUtils.showLocationDisabledDialog(getActivity());
        }
    }

    private void openInMaps() {
        if (getActivity() != null) {
            if (location != null) {
                // The external maps app gets an empty label here.
                ComponentUtils.openLocationExternal(getActivity(), location, "");
            } else {
                SystemUtils.showLocationDisabledDialog(getActivity());
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The engine exists only after permission was granted; stopping removes updates and
        // deactivates it, so no search runs while the screen is not visible.
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates();
            locationEngine.deactivate();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
        // After onStop, a search that still has no fix is restarted with a fresh timeout and
        // snackbar.
        if (locationEngine != null && location == null) {
            locationEngine.activate();
            locationEngine.requestLocationUpdates();
            handler.postDelayed(timeoutRunnable, 20000);
            searchingSnackbar.show();
        }
        // The permission dialog pauses the screen; once it is granted, location is enabled here.
        if (mapboxMap != null && locationComponent == null && getContext() != null
                && PermissionsManager.areLocationPermissionsGranted(getContext())) {
            enableLocation();
        }
    }

}
