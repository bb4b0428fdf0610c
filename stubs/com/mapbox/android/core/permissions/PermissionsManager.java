// Stand-in for Mapbox core's PermissionsManager: checks and asks for the location permissions.
package com.mapbox.android.core.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {

    private static final int REQUEST_CODE = 0;
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final PermissionsListener listener;

    public PermissionsManager(PermissionsListener listener) {
        this.listener = listener;
    }

    public static boolean areLocationPermissionsGranted(Context context) {
        for (String permission : LOCATION_PERMISSIONS) {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * This stub never reports the request's result, unlike Mapbox's PermissionsManager, which
     * passes it to the listener through onRequestPermissionsResult.
     */
    public void requestLocationPermissions(Activity activity) {
        if (activity == null) {
            return;
        }
        List<String> toExplain = new ArrayList<>();
        for (String permission : LOCATION_PERMISSIONS) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                toExplain.add(permission);
            }
        }
        if (!toExplain.isEmpty() && listener != null) {
            listener.onExplanationNeeded(toExplain);
        }
        activity.requestPermissions(LOCATION_PERMISSIONS, REQUEST_CODE);
    }
}
