/*
 * Shared base for map screens. It initialises the Mapbox singleton with the app key and an
 * optional flavor HTTP client, and sets up a closable action bar whose title each subclass
 * supplies. It also forwards fragment lifecycle events to the map view. Subclasses must assign
 * mapView while setting up their views; until then each forwarding call is skipped by its null
 * check.
 */
package de.weldetia.stashcat.map.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.flavor_classes.FlavorConfig;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat_api.model.company.CompanyServer;
import de.jalvirio.stashcat.stashlog.StashLogger;

public abstract class MapBaseFragment extends ViewInitFragment {
    protected final String logTag = MapBaseFragment.class.getSimpleName();
    protected CompanyServer company;
    protected MapView mapView;
    protected MapboxMap mapboxMap;
    protected FloatingActionButton fab;
    protected ActionBar actionBar;
    protected ProgressBar progressBar6;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            // Mapbox must be initialised before any map view is inflated, so this runs in
            // onCreate, ahead of the subclass layout; with no context attached, the whole setup is
            // skipped.
            Mapbox.getInstance(getContext(), getString(R.string.mapbox_api_key));
            // The flavor builder is fetched twice, once for the null test and once to install it;
            // when it is null, Mapbox keeps its default HTTP client.
            if( FlavorConfig.newBaseBuilder() != null) {
                HttpRequestUtil.setOkHttpClient(FlavorConfig.newBaseBuilder());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        setHasOptionsMenu(true);

        if (getActivity() != null) {
            // The cast assumes the host is a TopBarActivity; with no activity, actionBar keeps
            // whatever value it already had.
            actionBar = ((TopBarActivity) getActivity()).getSupportActionBar();
        }
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24px);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            // Reached only once actionBar is non-null, so subclass titles can use it without their
            // own check.
            updateTitle();
        } else {
            StashLogger.error(logTag, "actionBar was null");
        }
    }

    public abstract void updateTitle();

    @Override
    public void onStart() {
        super.onStart();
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
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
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
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) {
            // The map view is destroyed together with the fragment's view rather than the
            // fragment, so a recreated view starts with a fresh map.
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low-memory and state-saving calls can arrive after onDestroyView, so both also check
        // that the map view is not already destroyed.
        if (mapView != null && !mapView.isDestroyed()) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null && !mapView.isDestroyed()) {
            mapView.onSaveInstanceState(outState);
        }
    }
}
