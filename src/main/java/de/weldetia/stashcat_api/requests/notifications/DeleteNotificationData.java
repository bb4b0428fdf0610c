/*
 * Request data for deleting one notification; the id goes to NotificationRequest unchanged.
 */
package de.weldetia.stashcat_api.requests.notifications;

import de.weldetia.stashcat_api.params.notifications.NotificationRequest;

/**
 * Names the notification to delete.
 */
public class DeleteNotificationData extends NotificationRequest {

    public DeleteNotificationData(long notificationId) {
        super(notificationId);
    }
}
