// Stand-in for Mapbox's LocalizationPlugin: sets the map's label language.
package com.mapbox.mapboxsdk.plugins.localization;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.Locale;

/**
 * Only passes the device language code to setLanguage; ignores mapView.
 */
public final class LocalizationPlugin {

    private final MapboxMap mapboxMap;

    public LocalizationPlugin(MapView mapView, MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void matchMapLanguageWithDeviceDefault() {
        mapboxMap.setLanguage(Locale.getDefault().getLanguage());
    }
}
