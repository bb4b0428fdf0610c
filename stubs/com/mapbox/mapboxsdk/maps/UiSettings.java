// Stand-in for Mapbox's UiSettings: whether the map shows its logo.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    private final Runnable onChange;
    private boolean logoEnabled = true;

    UiSettings(Runnable onChange) {
        this.onChange = onChange;
    }

    public void setLogoEnabled(boolean enabled) {
        logoEnabled = enabled;
        onChange.run();
    }

    public boolean isLogoEnabled() {
        return logoEnabled;
    }
}
