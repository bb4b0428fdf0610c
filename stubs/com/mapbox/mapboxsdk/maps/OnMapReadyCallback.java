// Stand-in for Mapbox's OnMapReadyCallback: receives the map once the MapView is created.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
