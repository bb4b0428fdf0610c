package de.weldetia.stashcat.settings2;

import android.content.Context;
import android.content.Intent;

import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.other.socket_service.SocketService;

/**
 * A flag for using the socket service; it defaults to false and is reset to false. The callers
 * reach it as getSocketService(), to switch the service itself. Beside it: push disabled on this
 * device (kept on reset).
 */
public class SocketServiceSettings extends BasePreferences {

    private boolean usingService;

    private boolean pushDisabled;

    SocketServiceSettings(Context context) {
        super(context, "settings_socket_service");

        usingService = prefs.getBoolean("settings_socket_service_is_using_service", false);
        pushDisabled = prefs.getBoolean("settings_socket_service_push_disabled", false);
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

    /**
     * Switches the socket service on and starts it, or off and stops it; switched off, it does
     * not restart itself.
     */
    public void setEnabled(boolean enabled) {
        setUsingService(enabled);
        Context context = App.getAppContext();
        Intent intent = new Intent(context, SocketService.class);
        if (enabled) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }

    /**
     * Push is off on this device; the socket service has to deliver the messages instead.
     */
    public void setPushDisabled(boolean pushDisabled) {
        putBoolean("settings_socket_service_push_disabled", pushDisabled);
        this.pushDisabled = pushDisabled;
    }

    public boolean isPushDisabled() {
        return pushDisabled;
    }

    public boolean isRunning() {
        return SocketService.isRunning();
    }

    public boolean isStopRequested() {
        return !usingService;
    }
}
