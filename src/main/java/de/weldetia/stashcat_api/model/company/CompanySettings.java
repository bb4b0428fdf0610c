/*
 * Holds a company's policy settings read from a server JSON object: flags, counters, time-to-live
 * values, SettingState values for device and lockscreen options, and a list of CompanyInfo status
 * entries. The field initialisers are the state after the no-arg constructor; the JSON constructor
 * assigns every field. Company.isChanged calls isChanged here when both companies have settings.
 * It is Serializable, so Company can write it into a parcel.
 */
package de.weldetia.stashcat_api.model.company;

import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.account.CompanyInfo;
import de.weldetia.stashcat_api.model.enums.SettingState;
import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Diese Klasse beinhaltet und kümmert sich um alle Company Settings
 */
public class CompanySettings implements Serializable {

    /**
     * These values hold only after the no-arg constructor. For a missing key the JSON constructor
     * uses org.json's fallbacks, so companyId and clientCount become 0 instead of -1, and
     * encryption becomes false instead of true.
     */
    private long companyId = -1;
    private int clientCount = -1;
    private boolean encryption = true;
    private boolean fileExport = false;
    private boolean fileImport = false;
    private boolean shareLinks = false;
    private SettingState deviceEncryption = SettingState.DEFAULT_ON;
    private SettingState deviceGps = SettingState.OFF;
    private SettingState devicePin = SettingState.DEFAULT_OFF;
    private SettingState lockscreenContent = SettingState.DEFAULT_OFF;
    private boolean mayChangePassword = false;
    private boolean mayChangeEmail = false;
    /**
     * Becomes 0, not 1, when "device_pin_delay" is missing from the JSON.
     */
    private int devicePinDelay = 1;
    private ArrayList<CompanyInfo> accountStatuses = new ArrayList<>();
    private long ttlContent = -1;
    private long ttlMarkedContent = -1;
    private boolean openChannels = false;
    private boolean selfDeletion = false;


    /**
     * Liest die Settings aus dem JSON-Objekt
     */
    public CompanySettings(ServerJsonObject settingObject) {
        this.companyId = settingObject.optLong("company_id");
        this.clientCount = settingObject.optInt("client_count");
        // A missing key gives optString's empty string, and that is what findByKey receives; the
        // same holds for the other SettingState keys.
        this.deviceEncryption = SettingState.findByKey(settingObject.optString("device_encryption"));
        this.deviceGps = SettingState.findByKey(settingObject.optString("device_gps"));
        this.devicePin = SettingState.findByKey(settingObject.optString("device_pin"));
        this.encryption = settingObject.optBoolean("encryption");
        this.fileExport = settingObject.optBoolean("file_export");
        this.fileImport = settingObject.optBoolean("file_import");
        this.lockscreenContent = SettingState.findByKey(settingObject.optString("lockscreen_content"));
        this.shareLinks = settingObject.optBoolean("share_links");
        this.devicePinDelay = settingObject.optInt("device_pin_delay");
        // These keys and the last two below pass false as the fallback, which matches the field
        // defaults, so a missing key gives the same value as the no-arg constructor.
        this.mayChangePassword = settingObject.optBoolean("may_change_password", false);
        this.mayChangeEmail = settingObject.optBoolean("may_change_email", false);
        // A fresh list is created on each parse; a missing or non-array "status" key leaves it
        // empty.
        accountStatuses = new ArrayList<>();
        JSONArray jStatuses = settingObject.optJSONArray("status");
        if (jStatuses != null) {
            // Sizes the list once for all entries before adding them.
            accountStatuses.ensureCapacity(jStatuses.length());
            for (int i = 0; i < jStatuses.length(); i++) {
                // optJSONObject(i) yields null for an element that is not an object, and that null
                // goes to CompanyInfo as it is.
                accountStatuses.add(new CompanyInfo(jStatuses.optJSONObject(i)));
            }
        }
        // -1 marks an unset lifetime, both after a missing key here and in the field defaults.
        this.ttlContent = settingObject.optLong("ttl_content", -1L);
        this.ttlMarkedContent = settingObject.optLong("ttl_marked_content", -1L);
        this.openChannels = settingObject.optBoolean("open_channels", false);
        this.selfDeletion = settingObject.optBoolean("self_deletion", false);
    }

    /**
     * Default Konstruktor
     */
    public CompanySettings() {

    }

    public boolean isMayChangePassword() {
        return mayChangePassword;
    }

    public void setMayChangePassword(boolean mayChangePassword) {
        this.mayChangePassword = mayChangePassword;
    }

    public boolean isMayChangeEmail() {
        return mayChangeEmail;
    }

    public void setMayChangeEmail(boolean mayChangeEmail) {
        this.mayChangeEmail = mayChangeEmail;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public int getClientCount() {
        return clientCount;
    }

    public void setClientCount(int clientCount) {
        this.clientCount = clientCount;
    }

    public boolean isEncryption() {
        return encryption;
    }

    public void setEncryption(boolean encryption) {
        this.encryption = encryption;
    }

    public boolean isFileExport() {
        return fileExport;
    }

    public void setFileExport(boolean fileExport) {
        this.fileExport = fileExport;
    }

    public boolean isFileImport() {
        return fileImport;
    }

    public void setFileImport(boolean fileImport) {
        this.fileImport = fileImport;
    }

    public boolean isShareLinks() {
        return shareLinks;
    }

    public void setShareLinks(boolean shareLinks) {
        this.shareLinks = shareLinks;
    }

    public SettingState getDeviceEncryption() {
        return deviceEncryption;
    }

    public void setDeviceEncryption(SettingState deviceEncryption) {
        this.deviceEncryption = deviceEncryption;
    }

    public SettingState getDeviceGps() {
        return deviceGps;
    }

    public void setDeviceGps(SettingState deviceGps) {
        this.deviceGps = deviceGps;
    }

    public SettingState getDevicePin() {
        return devicePin;
    }

    public void setDevicePin(SettingState devicePin) {
        this.devicePin = devicePin;
    }

    public SettingState getLockscreenContent() {
        return lockscreenContent;
    }

    public void setLockscreenContent(SettingState lockscreenContent) {
        this.lockscreenContent = lockscreenContent;
    }

    /**
     * Die Verzögerung der Geräte-PIN-Sperre
     */
    public int getDevicePinDelay() {
        return devicePinDelay;
    }

    public void setDevicePinDelay(int devicePinDelay) {
        this.devicePinDelay = devicePinDelay;
    }

    /**
     * Returns the stored list itself, so changes by the caller alter these settings;
     * setAccountStatuses stores the given list without copying it.
     */
    public ArrayList<CompanyInfo> getAccountStatuses() {
        return accountStatuses;
    }

    public void setAccountStatuses(ArrayList<CompanyInfo> accountStatuses) {
        this.accountStatuses = accountStatuses;
    }

    /**
     * Lebensdauer von Inhalten (-1, wenn nicht gesetzt)
     */
    public long getTtlContent() {
        return ttlContent;
    }

    public void setTtlContent(long ttlContent) {
        this.ttlContent = ttlContent;
    }

    /**
     * Lebensdauer von markierten Inhalten (-1, wenn nicht gesetzt)
     */
    public long getTtlMarkedContent() {
        return ttlMarkedContent;
    }

    public void setTtlMarkedContent(long ttlMarkedContent) {
        this.ttlMarkedContent = ttlMarkedContent;
    }

    /**
     * Ob Open Channels erlaubt sind
     */
    public boolean isOpenChannels() {
        return openChannels;
    }

    public void setOpenChannels(boolean openChannels) {
        this.openChannels = openChannels;
    }

    public void setSelfDeletion(boolean selfDeletion) {
        this.selfDeletion = selfDeletion;
    }

    public boolean isSelfDeletion() {
        return selfDeletion;
    }

    /**
     * Prüft, ob sich die übergebenen Settings von diesen unterscheiden
     */
    public boolean isChanged(CompanySettings newSettings) {
        // newSettings must not be null; Company.isChanged calls this only when both sides have
        // settings. accountStatuses is not compared, so settings that differ only in their status
        // lists count as unchanged. SettingState values are compared by reference.
        if (companyId != newSettings.companyId) return true;
        if (clientCount != newSettings.clientCount) return true;
        if (encryption != newSettings.encryption) return true;
        if (fileExport != newSettings.fileExport) return true;
        if (fileImport != newSettings.fileImport) return true;
        if (shareLinks != newSettings.shareLinks) return true;
        if (deviceEncryption != newSettings.deviceEncryption) return true;
        if (deviceGps != newSettings.deviceGps) return true;
        if (devicePin != newSettings.devicePin) return true;
        if (lockscreenContent != newSettings.lockscreenContent) return true;
        if (mayChangePassword != newSettings.mayChangePassword) return true;
        if (mayChangeEmail != newSettings.mayChangeEmail) return true;
        if (devicePinDelay != newSettings.devicePinDelay) return true;
        if (ttlContent != newSettings.ttlContent) return true;
        if (ttlMarkedContent != newSettings.ttlMarkedContent) return true;
        if (openChannels != newSettings.openChannels) return true;
        if (selfDeletion != newSettings.selfDeletion) return true;

        // Reaching here means all seventeen compared fields are equal.
        return false;
    }

}
