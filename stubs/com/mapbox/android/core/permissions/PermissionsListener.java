// Stand-in for Mapbox core's PermissionsListener: told which location permissions need an explanation before they are asked for.
package com.mapbox.android.core.permissions;

import java.util.List;

/**
 * Lacks Mapbox's onPermissionResult, so no grant result reaches listeners.
 */
public interface PermissionsListener {

    void onExplanationNeeded(List<String> permissionsToExplain);
}
