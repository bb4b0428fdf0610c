package de.weldetia.stashcat_api.requests.notifications;

import de.weldetia.stashcat_api.params.notifications.PagedRequest;

/**
 * One page of the notification list.
 */
public class ListNotificationsData extends PagedRequest {

    public ListNotificationsData(int limit, int offset) {
        // Limit and offset pass to PagedRequest unchanged; nothing here checks their range.
        super(limit, offset);
    }
}
