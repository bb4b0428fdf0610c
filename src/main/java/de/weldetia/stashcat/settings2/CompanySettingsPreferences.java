/*
 * Stores the company's policy settings in the "settings_company" file: feature flags, device
 * policies as SettingState values, account permissions, the status list and data retention times.
 * applySettings copies a CompanySettings from the API through private setters, each of which
 * persists a value and updates its field. resetDefaults restores the defaults, and the constructor
 * reloads the stored state. Some getters let the app's feature overrides replace the company's
 * choice: file restrictions read as allowed, and the PIN and location policies read as
 * DEFAULT_OFF. Its "preferences_company_id" key lives in a different file from the one
 * CompanyPreferences uses, so the two company ids are stored separately.
 */
package de.weldetia.stashcat.settings2;

import android.content.Context;

import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.settings.Defaults;
import de.weldetia.stashcat_api.model.account.CompanyInfo;
import de.weldetia.stashcat_api.model.company.CompanySettings;
import de.weldetia.stashcat_api.model.enums.SettingState;
import de.jalvirio.stashcat.stashlog.StashLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

public class CompanySettingsPreferences extends BasePreferences {

    private long companyId;

    private int clientCount;
    private boolean encryption;
    private boolean fileExport;
    private boolean fileImport;
    private boolean shareLinks;
    /**
     * The four SettingState fields are stored as their type id strings and turned back into values
     * with SettingState.findByKey.
     */
    private SettingState deviceEncryption;
    private SettingState pinEnabled;
    private SettingState sendLocation;
    private SettingState censorPush;
    private boolean canChangeEmail;
    private boolean canChangePassword;
    private boolean allowUnencryptedChannels;
    /**
     * Kept both as objects and as a JSON array string under setting_company_status_list.
     */
    private ArrayList<CompanyInfo> statusList;
    private int maxPinDelay;
    /**
     * getDeleteDataAfterDate reads this as a count of seconds and returns null for -1 or 0.
     */
    private long deleteDataAfter;
    private long deleteMarkedDataAfter;
    private boolean canDeleteAccount;

    CompanySettingsPreferences(Context c) {
        super(c, "settings_company");

        // Missing keys fall back to the same values resetDefaults writes; -1 marks an unset count,
        // delay or retention time.
        companyId = prefs.getLong("preferences_company_id", -1L);
        clientCount = prefs.getInt("setting_company_client_count", -1);
        encryption = prefs.getBoolean("setting_company_encryption", true);
        fileExport = prefs.getBoolean("setting_company_file_export", true);
        fileImport = prefs.getBoolean("setting_company_file_import", true);
        shareLinks = prefs.getBoolean("setting_company_share_links", true);
        // The defaults come from the Defaults constants, which resetDefaults also uses, so both
        // paths give the same SettingState.
        deviceEncryption = SettingState.findByKey(prefs.getString("setting_company_device_encryption", Defaults.COMPANY_SETTINGS_DEVICE_ENCRYPTION));
        sendLocation = SettingState.findByKey(prefs.getString("setting_company_send_location", Defaults.COMPANY_SETTINGS_SEND_LOCATION));
        pinEnabled = SettingState.findByKey(prefs.getString("setting_company_pin_enabled", Defaults.COMPANY_SETTINGS_PIN_ENABLED));
        censorPush = SettingState.findByKey(prefs.getString("setting_company_censor_push", Defaults.COMPANY_SETTINGS_CENSOR_PUSH));
        canChangePassword = prefs.getBoolean("setting_company_can_change_password", true);
        canChangeEmail = prefs.getBoolean("setting_company_can_change_email", true);
        maxPinDelay = prefs.getInt("setting_company_max_pin_delay", -1);
        canDeleteAccount = prefs.getBoolean("setting_company_can_delete_account", false);

        // StatusList
        ArrayList<CompanyInfo> companyStatusList = new ArrayList<>();
        try {
            // With no stored list, the default "" is not a valid JSON array and throws, so the
            // list stays empty; if a later element fails to parse, the entries read before it are
            // kept and the rest are dropped.
            JSONArray tmpStatusList = new JSONArray(prefs.getString("setting_company_status_list", ""));
            companyStatusList.ensureCapacity(tmpStatusList.length());
            for (int i = 0; i < tmpStatusList.length(); i++) {
                JSONObject listItem = tmpStatusList.getJSONObject(i);
                companyStatusList.add(new CompanyInfo(listItem));
            }
        } catch (JSONException ignore) {
        }

        statusList = companyStatusList;

        allowUnencryptedChannels = prefs.getBoolean("setting_company_allow_unencrypted_channels", true);
        deleteDataAfter = prefs.getLong("setting_company_delete_data_after", -1L);
        deleteMarkedDataAfter = prefs.getLong("setting_company_delete_marked_data_after", -1L);
    }

    /**
     * The flag is not read; both kinds of reset restore every setting, including an empty status
     * list stored as "[]".
     */
    public void resetDefaults(boolean bool) {
        setCompanyId(-1L);
        setClientCount(-1);
        setEncryption(true);
        setFileExport(true);
        setFileImport(true);
        setShareLinks(true);
        setDeviceEncryption(SettingState.findByKey(Defaults.COMPANY_SETTINGS_DEVICE_ENCRYPTION));
        setSendLocation(SettingState.findByKey(Defaults.COMPANY_SETTINGS_SEND_LOCATION));
        setPinEnabled(SettingState.findByKey(Defaults.COMPANY_SETTINGS_PIN_ENABLED));
        setCensorPush(SettingState.findByKey(Defaults.COMPANY_SETTINGS_CENSOR_PUSH));
        setCanChangePassword(true);
        setCanChangeEmail(true);
        setMaxPinDelay(-1);
        setAllowUnencryptedChannels(true);

        setStatusList(new ArrayList<>());
        setDeleteDataAfter(-1L);
        setDeleteMarkedDataAfter(-1L);
        setCanDeleteAccount(false);
    }

    /**
     * A null settings object leaves everything unchanged. Fields map by their API names: device
     * GPS goes to sendLocation, device PIN to pinEnabled and lockscreen content to censorPush.
     */
    public void applySettings(CompanySettings cs) {
        if (cs == null)
            return;

        setCompanyId(cs.getCompanyId());
        setClientCount(cs.getClientCount());
        setEncryption(cs.isEncryption());
        setFileExport(cs.isFileExport());
        setFileImport(cs.isFileImport());
        setShareLinks(cs.isShareLinks());
        setDeviceEncryption(cs.getDeviceEncryption());
        setSendLocation(cs.getDeviceGps());
        setPinEnabled(cs.getDevicePin());
        setCensorPush(cs.getLockscreenContent());
        setCanChangePassword(cs.isMayChangePassword());
        setCanChangeEmail(cs.isMayChangeEmail());
        setMaxPinDelay(cs.getDevicePinDelay());
        setAllowUnencryptedChannels(cs.isOpenChannels());
        setStatusList(cs.getAccountStatuses());
        setDeleteDataAfter(cs.getTtlContent());
        setDeleteMarkedDataAfter(cs.getTtlMarkedContent());
        setCanDeleteAccount(cs.isSelfDeletion());

    }

    /**
     * Public, like setCanDeleteAccount; the other setters are private, so those values change only
     * through applySettings or resetDefaults.
     */
    public void setCompanyId(long id) {
        putLong("preferences_company_id", id);
        companyId = id;
    }

    private void setClientCount(int cc) {
        putInt("setting_company_client_count", cc);
        clientCount = cc;
    }

    private void setEncryption(boolean enc) {
        putBoolean("setting_company_encryption", enc);
        encryption = enc;
    }

    private void setFileExport(boolean exp) {
        putBoolean("setting_company_file_export", exp);
        fileExport = exp;
    }

    private void setFileImport(boolean imp) {
        putBoolean("setting_company_file_import", imp);
        fileImport = imp;
    }

    private void setShareLinks(boolean shareLinks) {
        putBoolean("setting_company_share_links", shareLinks);
        this.shareLinks = shareLinks;
    }

    /**
     * de must not be null, since its type id is read before storing.
     */
    private void setDeviceEncryption(SettingState de) {
        putString("setting_company_device_encryption", de.getTypeId());
        deviceEncryption = de;
    }

    private void setSendLocation(SettingState ds) {
        putString("setting_company_send_location", ds.getTypeId());
        sendLocation = ds;
    }

    private void setPinEnabled(SettingState dp) {
        putString("setting_company_pin_enabled", dp.getTypeId());
        pinEnabled = dp;
    }

    private void setCensorPush(SettingState dl) {
        putString("setting_company_censor_push", dl.getTypeId());
        censorPush = dl;
    }

    private void setCanChangePassword(boolean mayChangePassword) {
        putBoolean("setting_company_can_change_password", mayChangePassword);
        canChangePassword = mayChangePassword;
    }

    private void setCanChangeEmail(boolean mayChangeEmail) {
        putBoolean("setting_company_can_change_email", mayChangeEmail);
        canChangeEmail = mayChangeEmail;
    }

    private void setMaxPinDelay(int delay) {
        putInt("setting_company_max_pin_delay", delay);
        maxPinDelay = delay;
    }

    private void setAllowUnencryptedChannels(boolean openChannel) {
        putBoolean("setting_company_allow_unencrypted_channels", openChannel);
        allowUnencryptedChannels = openChannel;
    }

    /**
     * Each entry is turned into JSON through toJson. An entry that fails is logged and left out of
     * the stored string but still kept in the in-memory copy, so the two can differ until the next
     * load. Copying into a new ArrayList keeps later changes to the caller's list from reaching
     * the field.
     */
    private void setStatusList(ArrayList<CompanyInfo> statusList) {
        JSONArray tmpStatusList;
        tmpStatusList = new JSONArray();
        for (CompanyInfo si : statusList) {
            try {
                tmpStatusList.put(new JSONObject(si.toJson()));
            } catch (JSONException ignore) {
                StashLogger.debug("UserInformation", "unable to get status");
            }
        }
        putString("setting_company_status_list", tmpStatusList.toString());

        this.statusList = new ArrayList<>(statusList);
    }

    private void setDeleteDataAfter(long timestampMillis) {
        putLong("setting_company_delete_data_after", timestampMillis);
        deleteDataAfter = timestampMillis;
    }

    private void setDeleteMarkedDataAfter(long timestampMillis) {
        putLong("setting_company_delete_marked_data_after", timestampMillis);
        deleteMarkedDataAfter = timestampMillis;
    }

    public void setCanDeleteAccount(boolean canDelete) {
        // Here the field is set before the preference, the reverse of the other setters; both
        // still end with the same value.
        canDeleteAccount = canDelete;
        putBoolean("setting_company_can_delete_account", canDeleteAccount);
    }

    public long getCompanyId() {
        return companyId;
    }

    public boolean getEncryption() {
        return encryption;
    }

    public boolean getFileExport() {
        // When the feature override disables company file restrictions, export is allowed whatever
        // the company set; import and share links follow the same rule.
        return App.getAppComponent().getFeatureOverrides().getDisableCompanyFileRestrictions() || fileExport;
    }

    public boolean getFileImport() {
        return App.getAppComponent().getFeatureOverrides().getDisableCompanyFileRestrictions() || fileImport;
    }

    boolean getShareLinks() {
        return App.getAppComponent().getFeatureOverrides().getDisableCompanyFileRestrictions() || shareLinks;
    }

    public SettingState getDeviceEncryption() {
        return deviceEncryption;
    }

    public SettingState getPinEnabled() {
        // When forced company settings are disabled by override, the PIN policy reads DEFAULT_OFF
        // regardless of the stored state, and the stored value itself is not changed;
        // getSendLocation works the same way.
        return App.getAppComponent().getFeatureOverrides().getDisableCompanyForcedSettings() ? SettingState.DEFAULT_OFF : pinEnabled;
    }

    public SettingState getSendLocation() {
        return App.getAppComponent().getFeatureOverrides().getDisableCompanyForcedSettings() ? SettingState.DEFAULT_OFF : sendLocation;
    }

    public SettingState getCensorPush() {
        return censorPush;
    }

    public boolean getCanChangeEmail() {
        return canChangeEmail;
    }

    public boolean getCanChangePassword() {
        return canChangePassword;
    }

    public int getMaxPinDelay() {
        return maxPinDelay;
    }

    public boolean getAllowUnencryptedChannels() {
        return allowUnencryptedChannels;
    }

    public long getDeleteDataAfter() {
        return deleteDataAfter;
    }

    /**
     * Turns the retention time into a cutoff date by subtracting the value times 1000 from now.
     * For example, 86400 gives a Date exactly one day before the current time. Zero or negative
     * values give null.
     */
    public Date getDeleteDataAfterDate() {
        return deleteDataAfter > 0 ? new Date(System.currentTimeMillis() - deleteDataAfter * 1000) : null;
    }

    public long getDeleteMarkedDataAfter() {
        return deleteMarkedDataAfter;
    }

    public Date getDeleteMarkedDataAfterDate() {
        // The same rule holds for marked data: 3600 gives one hour before now, and -1 gives null.
        return deleteMarkedDataAfter > 0 ? new Date(System.currentTimeMillis() - deleteMarkedDataAfter * 1000) : null;
    }

    /**
     * Always true; no condition makes these settings count as unsupported.
     */
    public boolean isSupported() {
        return true;
    }
}
