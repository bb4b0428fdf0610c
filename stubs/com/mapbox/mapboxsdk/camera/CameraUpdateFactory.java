// Stand-in for Mapbox's CameraUpdateFactory: camera changes to a point at a zoom, or to fit a box into the map view.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return map -> new CameraPosition(latLng, zoom);
    }

    /** The bounds' centre, at the highest zoom at which the box fits the view less the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return (MapboxMap map) -> {
            LatLng northEast = bounds.getNorthEast();
            LatLng southWest = bounds.getSouthWest();
            double boxWidth = map.worldX(northEast.getLongitude(), 0) - map.worldX(southWest.getLongitude(), 0);
            double boxHeight = map.worldY(southWest.getLatitude(), 0) - map.worldY(northEast.getLatitude(), 0);
            double width = Math.max(1, map.getViewWidth() - 2 * padding);
            double height = Math.max(1, map.getViewHeight() - 2 * padding);
            double scale = Math.min(boxWidth > 0 ? width / boxWidth : Double.MAX_VALUE,
                    boxHeight > 0 ? height / boxHeight : Double.MAX_VALUE);
            double zoom = Math.max(0, Math.min(MapboxMap.MAX_ZOOM, Math.log(scale) / Math.log(2)));
            return new CameraPosition(bounds.getCenter(), zoom);
        };
    }
}
