// Stand-in for Mapbox core's LocationEngineProvider: gives the engine backed by the platform LocationManager.
package com.mapbox.android.core.location;

import android.content.Context;

public class LocationEngineProvider {

    private final Context context;

    public LocationEngineProvider(Context context) {
        this.context = context;
    }

    public LocationEngine obtainBestLocationEngineAvailable() {
        return new LocationEngine(context);
    }
}
