// Stand-in for Mapbox core's LocationEnginePriority: which platform provider the engine asks.
package com.mapbox.android.core.location;

public enum LocationEnginePriority {
    NO_POWER,
    LOW_POWER,
    BALANCED_POWER_ACCURACY,
    HIGH_ACCURACY
}
