// Stand-in for Mapbox's Mapbox: the one instance holding the application context and the access token.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox instance;

    private final Context context;
    private final String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null || (accessToken != null && !accessToken.equals(instance.accessToken))) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new Mapbox(appContext, accessToken);
        }
        return instance;
    }

    /**
     * Gives null before any getInstance call, whereas Mapbox itself throws a
     * MapboxConfigurationException then.
     */
    public static synchronized String getAccessToken() {
        return instance == null ? null : instance.accessToken;
    }
}
