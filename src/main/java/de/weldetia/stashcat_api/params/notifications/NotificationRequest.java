/*
 * Adds one notification id to the base parameters as the decimal string "notification_id". The
 * login requirement is inherited unchanged.
 */
package de.weldetia.stashcat_api.params.notifications;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class NotificationRequest extends RequestParams {
    private long notificationId;

    public NotificationRequest(long notificationId){
        super();
        this.notificationId = notificationId;
    }

    @Override
    public Map<String, String> toParams(){
        Map<String, String> map = super.toParams();
        map.put("notification_id", String.valueOf(notificationId));
        return map;
    }
}
