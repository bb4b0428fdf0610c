/*
 * Holds three developer switches in "settings_ui". They are loaded into fields once, and each
 * setter writes the preference before the field. SettingsManager reaches this class through
 * getFeatureOverrides, and its isCompanyForced treats every company policy as not forced while
 * disableCompanyForcedSettings is on.
 */
package de.weldetia.stashcat.settings2;

import android.content.Context;

public class UiSettings extends BasePreferences {

    private boolean disableCompanyForcedSettings;
    private boolean disableCompanyFileRestrictions;
    private boolean ignoreLastDataManagerUpdate;

    UiSettings(Context context) {
        super(context, "settings_ui");

        // All three are off when nothing is stored, the same values that resetDefaults writes.
        disableCompanyForcedSettings = prefs.getBoolean("setting_dev_disable_company_forced_settings", false);
        disableCompanyFileRestrictions = prefs.getBoolean("setting_dev_disable_company_file_restrictions", false);
        ignoreLastDataManagerUpdate = prefs.getBoolean("setting_dev_ignore_last_data_manager_update", false);
    }

    /**
     * Only a per-account reset clears the switches; a reset with per_account false keeps them.
     */
    @Override
    public void resetDefaults(boolean per_account) {
        if (per_account) {
            setDisableCompanyForcedSettings(false);
            setIgnoreLastDataManagerUpdate(false);
            setDisableCompanyFileRestrictions(false);
        }
    }

    public void setDisableCompanyForcedSettings(boolean disableCompanyForcedSettings) {
        putBoolean("setting_dev_disable_company_forced_settings", disableCompanyForcedSettings);
        this.disableCompanyForcedSettings = disableCompanyForcedSettings;
    }

    public void setDisableCompanyFileRestrictions(boolean disableCompanyFileRestrictions) {
        putBoolean("setting_dev_disable_company_file_restrictions", disableCompanyFileRestrictions);
        this.disableCompanyFileRestrictions = disableCompanyFileRestrictions;
    }

    public void setIgnoreLastDataManagerUpdate(boolean ignoreLastDataManagerUpdate) {
        putBoolean("setting_dev_ignore_last_data_manager_update", ignoreLastDataManagerUpdate);
        this.ignoreLastDataManagerUpdate = ignoreLastDataManagerUpdate;
    }

    /**
     * SettingsManager.isCompanyForced reads this on every policy check. Because the setter updates
     * the cached field of the same instance, a change takes effect on the next check without a
     * restart.
     */
    public boolean getDisableCompanyForcedSettings() {
        return disableCompanyForcedSettings;
    }

    public boolean getDisableCompanyFileRestrictions() {
        return disableCompanyFileRestrictions;
    }

    public boolean getIgnoreLastDataManagerUpdate() {
        return ignoreLastDataManagerUpdate;
    }

}
