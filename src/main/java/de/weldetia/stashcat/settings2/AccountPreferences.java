/*
 * Holds three account switches (email notifications, online status, read status) in the
 * "settings_account" preferences file and mirrors them in fields. Each setter writes the
 * preference first and then the field, and the getters read only the field.
 */
package de.weldetia.stashcat.settings2;

import android.content.Context;

public class AccountPreferences extends BasePreferences {

    private boolean emailNotifications;
    private boolean onlineStatus;
    private boolean readStatus;

    AccountPreferences(Context c) {
        super(c, "settings_account");
        // Keys that were never written read as true, the same value resetDefaults restores.
        emailNotifications = prefs.getBoolean("setting_account_email_notifications", true);
        onlineStatus = prefs.getBoolean("setting_account_show_online_status", true);
        readStatus = prefs.getBoolean("setting_account_show_read_status", true);
    }

    /**
     * The flag is not read, so an account reset and a session reset both turn all three switches
     * back on.
     */
    public void resetDefaults(boolean bool) {
        setEmailNotifications(true);
        setOnlineStatus(true);
        setReadStatus(true);
    }

    public void setEmailNotifications(boolean emailNotifications) {
        putBoolean("setting_account_email_notifications", emailNotifications);
        this.emailNotifications = emailNotifications;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        putBoolean("setting_account_show_online_status", onlineStatus);
        this.onlineStatus = onlineStatus;
    }

    public void setReadStatus(boolean readStatus) {
        putBoolean("setting_account_show_read_status", readStatus);
        this.readStatus = readStatus;
    }

    public boolean getEmailNotifications() {
        return emailNotifications;
    }

    public boolean getOnlineStatus() {
        return onlineStatus;
    }

    public boolean getReadStatus() {
        return readStatus;
    }
}
