package de.weldetia.stashcat.other.socket_service;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.SettingsManager;

/**
 * After boot it starts the socket service again, if the user switched it on and is logged in.
 */
public class ServiceAutoStarter extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SettingsManager settings = App.getAppComponent();
        if (settings != null && settings.getSocketServiceSettings().getUsingService() && settings.getLoginSettings().isLoggedIn()) {
            startWakefulService(context, new Intent(context, SocketService.class));
        }
    }
}
