// Stand-in for Mapbox core's LocationEngineListener: told when the engine is connected and when a location arrives.
package com.mapbox.android.core.location;

import android.location.Location;

public interface LocationEngineListener {

    void onConnected();

    void onLocationChanged(Location location);
}
