package de.weldetia.stashcat.other.socket_service;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * This receiver currently does nothing on receive.
 */
public class ServiceAutoStarter extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
