/*
 * Holds the parts of one grouped notification (title, delete and content intents, inbox style)
 * until NotificationController calls back, then has GroupedNotificationBuilder post it. Only
 * onNotifyAfterCheck acts. onNotify and onNotificationBlocked do nothing, so a blocked
 * notification is not posted by this listener.
 */
package de.weldetia.stashcat.notifications;

import android.app.PendingIntent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import de.weldetia.stashcat.controllers.NotificationController;
import de.weldetia.stashcat_api.model.enums.EntityType;

class NotificationControlListener implements NotificationController.ControlListener
{
    final GroupedNotificationBuilder     builder;
    final PendingIntent                  deleteIntent;
    final PendingIntent                  contentIntent;
    final NotificationCompat.InboxStyle  inboxStyle;
    final String                         title;

    NotificationControlListener( final GroupedNotificationBuilder builder, final String title, final
            PendingIntent deleteIntent, final PendingIntent contentIntent, final NotificationCompat.InboxStyle
                                         inboxStyle )
    {
        this.builder = builder;
        this.title = title;
        this.deleteIntent = deleteIntent;
        this.contentIntent = contentIntent;
        this.inboxStyle = inboxStyle;
    }

    @Override
    public void onNotify( final int number, final Uri ringtone, final boolean vibration, final EntityType channelType )
    {
    }

    @Override
    public void onNotifyAfterCheck( final int number, final Uri ringtone, final boolean vibration, final EntityType
            channelType )
    {
        // The stored values pass through unchanged. The count, ringtone, vibration flag and
        // channel type come from the controller's call.
        builder.postNotification(title, deleteIntent, contentIntent, inboxStyle, number, ringtone, vibration,
                channelType);
    }

    @Override
    public void onNotificationBlocked()
    {
    }
}
