/*
 * Keeps the socket connection running in the background, with an ongoing notification and a
 * partial wake lock for as long as the service lives. onCreate takes the wake lock and sets the
 * static running flag. onStartCommand registers the service as SocketManager's status listener,
 * reconnects if needed and posts the service notification. Each later status change replaces that
 * notification with a status text and a tap target that opens StartActivity. onDestroy undoes
 * these steps and starts the service again when no stop was requested and push notifications are
 * enabled.
 */
package de.weldetia.stashcat.other.socket_service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.StartActivity;
import de.weldetia.stashcat.files.SocketClient;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.notifications.BaseNotificationBuilder;
import de.weldetia.stashcat.other.SocketManager;
import de.weldetia.stashcat_api.endpoints.SocketConnection;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.jalvirio.stashcat.stashlog.StashLogger;

public class SocketService extends Service implements SocketClient.OnSocketStatusChangedListener {

    private final String tag = getClass().getSimpleName();

    private PowerManager.WakeLock wakeLock;
    private NotificationManager notificationManager;

    /**
     * True from onCreate to onDestroy.
     */
    private static boolean running = false;

    /**
     * Static, so callers can check it without binding; onBind returns null, so there is no binder
     * to use anyway.
     */
    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off; it is acquired
        // without a timeout, so it stays held until onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        wakeLock.acquire();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        StashLogger.debug(tag, "onStartCommand");
        // A start from ServiceAutoStarter holds a wake lock until here; the service has its own.
        if (intent != null) {
            ServiceAutoStarter.completeWakefulIntent(intent);
        }
        // Registered before any reconnect so that the status changes a reconnect produces reach
        // onSocketStatusChanged.
        SocketManager.setStatusListener(this);
        // Reconnects only when SocketManager reports no connection; repeated start commands
        // otherwise leave the socket as it is.
        if (!SocketManager.isConnected()) {
            SocketManager.reconnect2();
        }
        showServiceNotification();
        // START_STICKY asks the system to recreate the service after killing it, and such a
        // restart delivers a null intent, which is why the wake-lock release above checks for
        // null.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the lock taken in onCreate, and the listener is cleared so no status callback
        // posts a notification after destruction.
        wakeLock.release();
        // Both notifications use id 1, so this one cancel removes whichever of them is showing.
        notificationManager.cancel(1);
        SocketManager.setStatusListener(null);
        running = false;
        StashLogger.debug(tag, "onDestroy");

        // The restart goes through startService, which runs onCreate again and takes a fresh wake
        // lock; with a stop requested or push disabled the service stays down.
        if (!App.getAppComponent().getSocketService().isStopRequested() && App.getAppComponent().getNotificationSettings().getPushEnabled()) {
            StashLogger.debug(tag, "restarting service..");
            Intent broadcastIntent = new Intent(getApplicationContext(), SocketService.class);
            startService(broadcastIntent);
        }
    }

    private void showServiceNotification() {
        String title = getResources().getString(R.string.app_name) + " push service";

        // Posted under id 1, so each later socket status replaces it; setOngoing(true) keeps the
        // user from swiping it away.
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, BaseNotificationBuilder.createNotificationChannel(this,EntityType.Notification));
        b.setContentTitle(title);
        b.setAutoCancel(true);
        b.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        b.setContentText(getResources().getString(R.string.started));
        b.setSmallIcon(R.drawable.ic_noti);
        b.setOngoing(true);
        // Priority 2 is NotificationCompat.PRIORITY_MAX.
        b.setPriority(2);
        notificationManager.notify(1, b.build());
    }

    private void showSocketStatusNotification(SocketConnection.SocketStatus status) {
        StashLogger.debug(tag, "showing socket status notification..");
        String msg = getStatusText(status);

        String title = getResources().getString(R.string.app_name) + " push service";

        NotificationCompat.Builder b = new NotificationCompat.Builder(this, BaseNotificationBuilder.createNotificationChannel(this,EntityType.Notification));
        b.setContentTitle(title);
        b.setAutoCancel(false);
        b.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        b.setContentText(msg);
        b.setSmallIcon(R.drawable.ic_noti);
        b.setOngoing(true);
        b.setPriority(2);

        Intent startIntent = new Intent(this, StartActivity.class);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every update
        // and refreshes it, so a tap always opens StartActivity.
        PendingIntent intent = PendingIntent.getActivity(this, 1, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        b.setContentIntent(intent);
        notificationManager.notify(1, b.build());
    }

    /**
     * Maps each SocketStatus to a localized string; a status not listed falls through to the
     * literal, untranslated "unknown".
     */
    private String getStatusText(SocketConnection.SocketStatus status) {
        switch (status) {
            case CONNECTED:
                return getResources().getString(R.string.socket_connected);
            case CONNECTING:
                return getResources().getString(R.string.socket_connecting);
            case DISCONNECT:
                return getResources().getString(R.string.socket_disconnect);
            case CONNECT_FAILED:
                return getResources().getString(R.string.socket_connect_failed);
            case CONNECT_ERROR:
                return getResources().getString(R.string.socket_connect_error);
            case CONNECT_TIMEOUT:
                return getResources().getString(R.string.socket_connect_timeout);
            case ERROR:
                return getResources().getString(R.string.socket_error);
            case RECONNECT:
                return getResources().getString(R.string.socket_reconnect);
            case RECONNECT_ATTEMPT:
                return getResources().getString(R.string.socket_reconnect_attempt);
            case RECONNECTING:
                return getResources().getString(R.string.socket_reconnecting);
            case RECONNECT_FAILED:
                return getResources().getString(R.string.socket_reconnect_failed);
            case RECONNECT_ERROR:
                return getResources().getString(R.string.socket_reconnect_error);
        }
        return "unknown";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSocketStatusChanged(SocketConnection.SocketStatus newStatus) {
        // The text comes from SocketManager.getStatus() at the time of the call, not from
        // newStatus.
        showSocketStatusNotification(SocketManager.getStatus());
    }
}
