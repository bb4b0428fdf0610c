package de.weldetia.stashcat.settings2;

import android.content.Context;

/**
 * A single flag for using the socket service; it defaults to false and is reset to false.
 */
public class SocketServiceSettings extends BasePreferences {

    private boolean usingService;


    SocketServiceSettings(Context context) {
        super(context, "settings_socket_service");

        usingService = prefs.getBoolean("settings_socket_service_is_using_service", false);
    }

    @Override
    public void resetDefaults(boolean per_account) {
        setUsingService(false);
    }

    public void setUsingService(boolean usingService) {
        putBoolean("settings_socket_service_is_using_service", usingService);
        this.usingService = usingService;
    }

    public boolean getUsingService() {
        return usingService;
    }
}
