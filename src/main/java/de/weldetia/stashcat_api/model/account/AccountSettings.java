package de.weldetia.stashcat_api.model.account;

import org.json.JSONObject;

/**
 * Account preferences read from a JSONObject object. The email and newsletter values are stored but have
 * no getter.
 */
public class AccountSettings {

    private String email;
    private boolean newsletter;
    private boolean notifications;
    private boolean readStatus;
    private boolean onlineStatus;

    public AccountSettings(JSONObject json) {
        email = json.optString("email");
        newsletter = json.optBoolean("newsletter");
        notifications = json.optBoolean("notifications");
        readStatus = json.optBoolean("read_status");
        onlineStatus = json.optBoolean("online_status");
    }

    public boolean isNotifications() {
        return notifications;
    }

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public boolean isReadStatus() {
        return readStatus;
    }
}
