// Stand-in for Mapbox's LocationComponent: once activated, follows the platform location and has the map draw it in the chosen RenderMode.
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineListener;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.mapboxsdk.location.modes.RenderMode;

public final class LocationComponent {

    private final Runnable onChange;
    private LocationEngine engine;
    private Location lastLocation;
    private int renderMode = RenderMode.NORMAL;
    private boolean started = true;
    private final LocationEngineListener listener = new LocationEngineListener() {
        @Override
        public void onConnected() {
            engine.requestLocationUpdates();
        }

        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            onChange.run();
        }
    };

    public LocationComponent(Runnable onChange) {
        this.onChange = onChange;
    }

    public void activateLocationComponent(Context context) {
        if (engine == null) {
            engine = new LocationEngineProvider(context).obtainBestLocationEngineAvailable();
            engine.addLocationEngineListener(listener);
            lastLocation = engine.getLastLocation();
            if (started) {
                engine.activate();
            }
            onChange.run();
        }
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        onChange.run();
    }

    public int getRenderMode() {
        return renderMode;
    }

    /** The location to draw, or null while the component is not active or none is known. */
    public Location getLastKnownLocation() {
        return engine == null ? null : lastLocation;
    }

    /** Follows the map view's onStart/onStop. */
    public void setStarted(boolean started) {
        this.started = started;
        if (engine != null) {
            if (started) {
                engine.activate();
            } else {
                engine.deactivate();
            }
        }
    }
}
