// Stand-in for Mapbox's MapboxMap: holds the markers, the selected marker, the camera and the location component of a MapView, and maps between coordinates and view pixels (Web Mercator).
package com.mapbox.mapboxsdk.maps;

import android.animation.ValueAnimator;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every change to markers, camera or language calls the MapView's onMapChanged so it can redraw
 * from this state, and markers, UiSettings and the LocationComponent get that same callback.
 * animateCamera cancels any running animation, as setCameraPosition does, then moves the target's
 * latitude and longitude and the zoom in a straight line from the current camera to the update's
 * position as a ValueAnimator runs from 0 to 1. toScreen and fromScreen invert each other around
 * the camera target at the view's centre, taking the world as 512 × display density × 2^zoom
 * pixels wide (1024 at zoom 0 and density 2) and clamping latitude to ±85.05 degrees.
 */
public final class MapboxMap {

    public static final double MAX_ZOOM = 22;
    private static final double TILE_SIZE = 512;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
    }

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private final List<OnMapClickListener> clickListeners = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings;
    private final LocationComponent locationComponent;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private Marker selectedMarker;
    private InfoWindowAdapter infoWindowAdapter;
    private ValueAnimator animator;
    private String language;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.uiSettings = new UiSettings(mapView::onMapChanged);
        this.locationComponent = new LocationComponent(mapView::onMapChanged);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mapView::onMapChanged);
        markers.add(marker);
        mapView.onMapChanged();
        return marker;
    }

    public List<Marker> addMarkers(List<MarkerOptions> options) {
        List<Marker> added = new ArrayList<>();
        for (MarkerOptions option : options) {
            added.add(addMarker(option));
        }
        return added;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Selects the marker and shows its info window. */
    public void selectMarker(Marker marker) {
        selectedMarker = marker;
        mapView.showInfoWindow(marker, infoWindowAdapter);
    }

    public Marker getSelectedMarker() {
        return selectedMarker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setCameraPosition(CameraPosition position) {
        cancelAnimation();
        camera = position;
        mapView.onMapChanged();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera to the update's position over the given time. */
    public void animateCamera(CameraUpdate update, int durationMs) {
        cancelAnimation();
        final CameraPosition from = camera;
        final CameraPosition to = update.getCameraPosition(this);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            camera = new CameraPosition(new LatLng(
                    from.target.getLatitude() + (to.target.getLatitude() - from.target.getLatitude()) * f,
                    from.target.getLongitude() + (to.target.getLongitude() - from.target.getLongitude()) * f),
                    from.zoom + (to.zoom - from.zoom) * f);
            mapView.onMapChanged();
        });
        animator.start();
    }

    void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    /** The language of the map's labels. */
    public void setLanguage(String language) {
        this.language = language;
        mapView.onMapChanged();
    }

    public String getLanguage() {
        return language;
    }

    void click(LatLng point) {
        for (OnMapClickListener listener : clickListeners) {
            listener.onMapClick(point);
        }
    }

    public int getViewWidth() {
        return mapView.getWidth();
    }

    public int getViewHeight() {
        return mapView.getHeight();
    }

    /** The longitude's x in the world map at the zoom, in pixels. */
    public double worldX(double longitude, double zoom) {
        return (longitude + 180) / 360 * worldSize(zoom);
    }

    /** The latitude's y in the world map at the zoom, in pixels. */
    public double worldY(double latitude, double zoom) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    private double worldSize(double zoom) {
        return TILE_SIZE * mapView.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    /** The point's position in the map view, in pixels. */
    float[] toScreen(LatLng point) {
        double zoom = camera.zoom;
        float x = (float) (worldX(point.getLongitude(), zoom) - worldX(camera.target.getLongitude(), zoom) + mapView.getWidth() / 2.0);
        float y = (float) (worldY(point.getLatitude(), zoom) - worldY(camera.target.getLatitude(), zoom) + mapView.getHeight() / 2.0);
        return new float[]{x, y};
    }

    /** The coordinates at a position in the map view. */
    LatLng fromScreen(float x, float y) {
        double zoom = camera.zoom;
        double size = worldSize(zoom);
        double worldX = worldX(camera.target.getLongitude(), zoom) + x - mapView.getWidth() / 2.0;
        double worldY = worldY(camera.target.getLatitude(), zoom) + y - mapView.getHeight() / 2.0;
        double longitude = worldX / size * 360 - 180;
        double n = Math.PI - 2 * Math.PI * worldY / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
