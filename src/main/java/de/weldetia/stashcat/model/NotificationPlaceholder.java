/*
 * A Notification preset as a load-more placeholder. It gets the fixed id -16, the
 * PLACEHOLDER_LOAD_MORE type, and the epoch as its seen, time and change dates.
 */
package de.weldetia.stashcat.model;

import de.weldetia.stashcat_api.model.enums.MessageType;
import de.weldetia.stashcat_api.model.notfication.Notification;

import java.util.Date;

public class NotificationPlaceholder extends Notification {

    public NotificationPlaceholder() {
        super();
        setId(-16L);
        setType(MessageType.PLACEHOLDER_LOAD_MORE);
        setSeen(new Date(0));
        setTime(new Date(0));
        setChangeDate(new Date(0));
    }
}
