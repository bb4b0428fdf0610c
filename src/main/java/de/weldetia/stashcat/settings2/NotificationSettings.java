/*
 * Keeps the push notification flags and a push version number in "settings_notification". They are
 * loaded into fields once, and each setter writes the preference before the field.
 * SettingsManager.isPushCensored combines the censored flag with the company policy, so the stored
 * flag holds only the user's choice, not the effective state.
 */
package de.weldetia.stashcat.settings2;

import android.content.Context;

public class NotificationSettings extends BasePreferences {

    private boolean pushEnabled;
    private boolean pushRegistered;
    private boolean pushCensored;
    private boolean pushInfoShown;
    private int pushVersion;

    public NotificationSettings(Context context) {
        super(context, "settings_notification");

        pushEnabled = prefs.getBoolean("setting_notification_push_enabled", true);
        pushRegistered = prefs.getBoolean("setting_notification_push_registered", false);
        pushCensored = prefs.getBoolean("setting_notification_push_censored", false);
        pushInfoShown = prefs.getBoolean("setting_notification_was_push_info_shown", false);
        pushVersion = prefs.getInt("setting_notification_push_version", 1);
    }

    /**
     * Every reset re-enables push, clears censoring and marks push as unregistered. The info-shown
     * flag is cleared only for a per-account reset, and pushVersion is kept in both cases.
     */
    @Override
    public void resetDefaults(boolean per_account) {
        setPushEnabled(true);
        setPushCensored(false);
        setPushRegistered(false);
        if (per_account) {
            setPushInfoShown(false);
        }
    }

    public void setPushEnabled(boolean pushEnabled) {
        putBoolean("setting_notification_push_enabled", pushEnabled);
        this.pushEnabled = pushEnabled;
    }

    /**
     * resetDefaults sets this to false, so after any reset the device counts as unregistered until
     * this is set again.
     */
    public void setPushRegistered(boolean pushRegistered) {
        putBoolean("setting_notification_push_registered", pushRegistered);
        this.pushRegistered = pushRegistered;
    }

    public void setPushCensored(boolean pushCensored) {
        putBoolean("setting_notification_push_censored", pushCensored);
        this.pushCensored = pushCensored;
    }

    public void setPushInfoShown(boolean pushInfoShown) {
        putBoolean("setting_notification_was_push_info_shown", pushInfoShown);
        this.pushInfoShown = pushInfoShown;
    }

    public void setPushVersion(int pushVersion) {
        putInt("setting_notification_push_version", pushVersion);
        this.pushVersion = pushVersion;
    }

    public boolean getPushEnabled() {
        return pushEnabled;
    }

    public boolean getPushRegistered() {
        return pushRegistered;
    }

    public boolean getPushCensored() {
        return pushCensored;
    }

    public boolean getPushInfoShown() {
        return pushInfoShown;
    }

    public int getPushVersion() {
        return pushVersion;
    }
}
