// Stand-in for Mapbox's RenderMode: how the user's location is drawn (NORMAL: a dot; COMPASS: with its bearing; GPS: with its accuracy).
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {

    public static final int COMPASS = 4;
    public static final int GPS = 8;
    public static final int NORMAL = 18;

    private RenderMode() {
    }
}
