// Stand-in for Mapbox core's LocationEngine on the platform LocationManager: reports the locations the system (or a test, through it) sets.
package com.mapbox.android.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationEngine {

    private static final String TAG = "LocationEngine";
    /**
     * Fixed at one second here, while Mapbox's LocationEngine takes the interval, fastest interval
     * and smallest displacement through setters.
     */
    private static final long INTERVAL_MS = 1000;

    private final LocationManager locationManager;
    private final List<LocationEngineListener> listeners = new CopyOnWriteArrayList<>();
    private LocationEnginePriority priority = LocationEnginePriority.HIGH_ACCURACY;
    private boolean connected;
    private final LocationListener platformListener = location -> {
        for (LocationEngineListener listener : listeners) {
            listener.onLocationChanged(location);
        }
    };

    /**
     * Made only through LocationEngineProvider; Mapbox's LocationEngine is abstract, with one
     * subclass per location backend.
     */
    LocationEngine(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setPriority(LocationEnginePriority priority) {
        this.priority = priority;
    }

    public void activate() {
        connected = true;
        for (LocationEngineListener listener : listeners) {
            listener.onConnected();
        }
    }

    public void deactivate() {
        removeLocationUpdates();
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The newest last-known location of the platform providers, or null. */
    public Location getLastLocation() {
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission", e);
        }
        return best;
    }

    public void requestLocationUpdates() {
        try {
            locationManager.requestLocationUpdates(provider(), INTERVAL_MS, 0f, platformListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "Cannot request location updates", e);
        }
    }

    public void removeLocationUpdates() {
        locationManager.removeUpdates(platformListener);
    }

    public void addLocationEngineListener(LocationEngineListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean removeLocationEngineListener(LocationEngineListener listener) {
        return listeners.remove(listener);
    }

    private String provider() {
        String provider;
        switch (priority) {
            case HIGH_ACCURACY:
                provider = LocationManager.GPS_PROVIDER;
                break;
            case NO_POWER:
                provider = LocationManager.PASSIVE_PROVIDER;
                break;
            default:
                provider = LocationManager.NETWORK_PROVIDER;
                break;
        }
        return locationManager.getAllProviders().contains(provider) ? provider : LocationManager.PASSIVE_PROVIDER;
    }
}
