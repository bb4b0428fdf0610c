// Stand-in for Mapbox's MapView: a plain view holding a MapboxMap; it draws the markers and the user location around the camera, shows the selected marker's info window and reports taps as map clicks (no map tiles).
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.modes.RenderMode;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private static final String STATE_LATITUDE = "mapbox_camera_latitude";
    private static final String STATE_LONGITUDE = "mapbox_camera_longitude";
    private static final String STATE_ZOOM = "mapbox_camera_zoom";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapboxMap map;
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint locationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean created;
    private boolean destroyed;
    private String styleUrl;
    private View infoWindow;
    private Marker infoWindowMarker;
    private float downX;
    private float downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 228, 220));
        markerPaint.setColor(Color.rgb(200, 40, 40));
        locationPaint.setColor(Color.rgb(30, 120, 230));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        map = new MapboxMap(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
            map.setCameraPosition(new CameraPosition(new LatLng(savedInstanceState.getDouble(STATE_LATITUDE),
                    savedInstanceState.getDouble(STATE_LONGITUDE)), savedInstanceState.getDouble(STATE_ZOOM)));
        }
        created = true;
        for (OnMapReadyCallback callback : pendingCallbacks) {
            deliver(callback);
        }
        pendingCallbacks.clear();
    }

    public void onStart() {
        map.getLocationComponent().setStarted(true);
    }

    public void onResume() {
        setEnabled(true);
    }

    public void onPause() {
        setEnabled(false);
        map.cancelAnimation();
    }

    public void onStop() {
        map.getLocationComponent().setStarted(false);
    }

    /** Drops the info window view; it is made again when a marker is selected. */
    public void onLowMemory() {
        if (infoWindow != null && infoWindowMarker == null) {
            removeView(infoWindow);
            infoWindow = null;
        }
    }

    public void onDestroy() {
        destroyed = true;
        pendingCallbacks.clear();
        map.cancelAnimation();
        map.getLocationComponent().setStarted(false);
        handler.removeCallbacksAndMessages(null);
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDouble(STATE_LATITUDE, camera.target.getLatitude());
        outState.putDouble(STATE_LONGITUDE, camera.target.getLongitude());
        outState.putDouble(STATE_ZOOM, camera.zoom);
    }

    /** The map style to show (the stand-in draws no tiles, so only the markers and the location show). */
    public void setStyleUrl(String url) {
        styleUrl = url;
        onMapChanged();
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** The map is handed over on the main thread once onCreate has run. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (destroyed) {
            return;
        }
        if (created) {
            deliver(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        handler.post(() -> {
            if (!destroyed) {
                callback.onMapReady(map);
            }
        });
    }

    void onMapChanged() {
        positionInfoWindow();
        invalidate();
    }

    void showInfoWindow(Marker marker, MapboxMap.InfoWindowAdapter adapter) {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
        }
        infoWindowMarker = marker;
        if (marker == null) {
            return;
        }
        View view = adapter == null ? null : adapter.getInfoWindow(marker);
        if (view == null) {
            // Used when no adapter is set or it gives null; it is a plain text view, not the
            // bubble layout Mapbox uses by default.
            TextView text = new TextView(getContext());
            text.setBackgroundColor(Color.WHITE);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            view = text;
        }
        infoWindow = view;
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        post(this::positionInfoWindow);
    }

    /** Puts the info window just above its marker. */
    private void positionInfoWindow() {
        if (infoWindow == null || infoWindowMarker == null || infoWindowMarker.getPosition() == null) {
            return;
        }
        float[] point = map.toScreen(infoWindowMarker.getPosition());
        infoWindow.setX(point[0] - infoWindow.getWidth() / 2f);
        infoWindow.setY(point[1] - infoWindow.getHeight() - markerRadius() * 2);
    }

    private float markerRadius() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        positionInfoWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = markerRadius();
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition() != null) {
                float[] point = map.toScreen(marker.getPosition());
                // Each marker is a plain red circle drawn just above its point, not the icon image
                // Mapbox draws.
                canvas.drawCircle(point[0], point[1] - radius, radius, markerPaint);
            }
        }
        Location location = map.getLocationComponent().getLastKnownLocation();
        if (location != null) {
            float[] point = map.toScreen(new LatLng(location.getLatitude(), location.getLongitude()));
            int mode = map.getLocationComponent().getRenderMode();
            if (mode == RenderMode.GPS && location.hasAccuracy()) {
                double metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(location.getLatitude()))
                        / Math.pow(2, map.getCameraPosition().zoom + 1) / getResources().getDisplayMetrics().density;
                locationPaint.setAlpha(50);
                canvas.drawCircle(point[0], point[1], (float) (location.getAccuracy() / metersPerPixel), locationPaint);
                locationPaint.setAlpha(255);
            }
            canvas.drawCircle(point[0], point[1], radius * 0.75f, locationPaint);
            if (mode == RenderMode.COMPASS && location.hasBearing()) {
                double angle = Math.toRadians(location.getBearing());
                canvas.drawLine(point[0], point[1], point[0] + (float) Math.sin(angle) * radius * 2,
                        point[1] - (float) Math.cos(angle) * radius * 2, locationPaint);
            }
        }
        // Mapbox shows its logo as an image view; here the word is drawn as text in the lower left
        // corner.
        if (map.getUiSettings().isLogoEnabled()) {
            canvas.drawText("mapbox", radius, getHeight() - radius, textPaint);
        }
    }

    /**
     * Only taps are handled, with the finger moving under 16 dp between down and up counted as a
     * map click; unlike Mapbox's MapView, there is no pan, zoom or rotate gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float slop = 16 * getResources().getDisplayMetrics().density;
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    map.click(map.fromScreen(event.getX(), event.getY()));
                }
                return true;
            default:
                return true;
        }
    }
}
