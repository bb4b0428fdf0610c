package de.weldetia.stashcat_api.model.account;

import i.c.d_2;

/**
 * Account preferences read from a d_2 object. The email and newsletter values are stored but have
 * no getter.
 */
public class AccountSettings {

    private String email;
    private boolean newsletter;
    private boolean notifications;
    private boolean readStatus;
    private boolean onlineStatus;

    public AccountSettings(d_2 json) {
        email = json.t("email");
        newsletter = json.n("newsletter");
        notifications = json.n("notifications");
        readStatus = json.n("read_status");
        onlineStatus = json.n("online_status");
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
