/*
 * Forwards NotificationController's onNotify to the owning MessageNotification's showNotification.
 * The after-check and blocked callbacks have empty bodies, so nothing is shown on those paths.
 */
package de.weldetia.stashcat.notifications;

import android.net.Uri;

import de.weldetia.stashcat.controllers.NotificationController;
import de.weldetia.stashcat_api.model.enums.EntityType;

class NotificationControlAdapter implements NotificationController.ControlListener
{
    final MessageNotification owner;

    NotificationControlAdapter(MessageNotification owner)
    {
        this.owner = owner;
    }

    @Override
    public void onNotify(int unreadCount, Uri currentRingtone, boolean isVibrate, EntityType type)
    {
        owner.showNotification(unreadCount, currentRingtone, isVibrate, type);
    }

    @Override
    public void onNotifyAfterCheck(int unreadCount, Uri currentRingtone, boolean isVibrate, EntityType type)
    {
    }

    @Override
    public void onNotificationBlocked()
    {
    }
}
