/*
 * Reads account-level policy settings from a server JSON object once, in the constructor, and
 * exposes them through read-only getters. Each key is optional: a missing key falls back to a
 * fixed default, so an empty object still yields a fully populated instance. Device policies are
 * mapped through SettingState.findByKey, the key password policy through PasswordPolicy.findByKey,
 * and numeric limits use -1 when absent.
 */
package de.weldetia.stashcat_api.model.user;

import de.weldetia.stashcat_api.model.enums.PasswordPolicy;
import de.weldetia.stashcat_api.model.enums.SettingState;

import org.json.JSONObject;

/**
 * Holds all of the settings that are set on the user account itself
 */
public class AccountSettings
{
    /**
     * Device policies are SettingState values rather than booleans, resolved from string keys such
     * as default_off or default_on.
     */
    private SettingState devicePin;
    /**
     * Left at -1 when device_pin_delay is absent, so callers can tell an unset delay from a delay
     * of zero.
     */
    private int devicePinDelay;
    private SettingState deviceGps;
    private SettingState deviceEncryption;
    private boolean fileExport;
    private boolean fileImport;
    private boolean shareLinks;
    private boolean encryption;
    private boolean openChannels;
    private boolean autostart;
    private SettingState lockscreenContent;
    /**
     * Set to -1 when client_count is absent from the JSON.
     */
    private int clientCount;
    private boolean mustValidateEmail;
    private boolean mayChangeEmail;
    private boolean mayChangePassword;
    private boolean manualAccountCreation;
    /**
     * The three TTL values are -1 when their keys are absent; the number from the JSON is stored
     * without any unit conversion.
     */
    private long ttlContent;
    private long ttlMarkedContent;
    private long ttlServerContent;
    private PasswordPolicy keyPasswordPolicy;
    private boolean giphy;
    private boolean voip;
    private boolean selfDeletion;


    public AccountSettings(JSONObject json)
    {
        // When device_pin is missing, optString supplies the default key default_off; device_gps
        // also defaults off, while device_encryption and lockscreen_content default on.
        devicePin = SettingState.findByKey( json.optString( "device_pin", "default_off" ) );
        devicePinDelay = json.optInt( "device_pin_delay", -1 );
        deviceGps = SettingState.findByKey( json.optString( "device_gps", "default_off" ) );
        deviceEncryption = SettingState.findByKey( json.optString( "device_encryption", "default_on" ) );

        // Feature permissions default to true when absent, except autostart, voip and
        // self_deletion further down, which default to false; a server that omits every key
        // therefore grants file export but not VoIP.
        fileExport = json.optBoolean( "file_export", true );
        fileImport = json.optBoolean( "file_import", true );
        shareLinks = json.optBoolean( "share_links", true );
        encryption = json.optBoolean( "encryption", true );
        openChannels = json.optBoolean( "open_channels", true );
        autostart = json.optBoolean( "autostart", false );

        lockscreenContent = SettingState.findByKey( json.optString( "lockscreen_content", "default_on" ) );
        clientCount = json.optInt( "client_count", -1 );

        mustValidateEmail = json.optBoolean( "must_validate_email", true );
        mayChangeEmail = json.optBoolean( "may_change_email", true );
        mayChangePassword = json.optBoolean( "may_change_password", true );
        manualAccountCreation = json.optBoolean( "manual_account_creation", true );

        ttlContent = json.optLong( "ttl_content", -1L );
        ttlMarkedContent = json.optLong( "ttl_marked_content", -1L );
        ttlServerContent = json.optLong( "ttl_server_content", -1L );

        // When key_password_policy is missing, the string unknown is passed to findByKey.
        keyPasswordPolicy = PasswordPolicy.findByKey( json.optString( "key_password_policy", "unknown" ) );

        giphy = json.optBoolean( "giphy", true );
        voip = json.optBoolean( "voip", false );
        selfDeletion = json.optBoolean( "self_deletion", false );
    }

    public SettingState getDevicePin()
    {
        return devicePin;
    }

    public int getDevicePinDelay()
    {
        return devicePinDelay;
    }

    public SettingState getDeviceGps()
    {
        return deviceGps;
    }

    public SettingState getDeviceEncryption()
    {
        return deviceEncryption;
    }

    public boolean isFileExport()
    {
        return fileExport;
    }

    public boolean isFileImport()
    {
        return fileImport;
    }

    public boolean isShareLinks()
    {
        return shareLinks;
    }

    public boolean isEncryption()
    {
        return encryption;
    }

    public boolean isOpenChannels()
    {
        return openChannels;
    }

    public boolean isAutostart()
    {
        return autostart;
    }

    public SettingState getLockscreenContent()
    {
        return lockscreenContent;
    }

    public int getClientCount()
    {
        return clientCount;
    }

    public boolean isMustValidateEmail()
    {
        return mustValidateEmail;
    }

    public boolean isMayChangeEmail()
    {
        return mayChangeEmail;
    }

    public boolean isMayChangePassword()
    {
        return mayChangePassword;
    }

    public boolean isManualAccountCreation()
    {
        return manualAccountCreation;
    }

    public long getTtlContent()
    {
        return ttlContent;
    }

    public long getTtlMarkedContent()
    {
        return ttlMarkedContent;
    }

    public long getTtlServerContent()
    {
        return ttlServerContent;
    }

    public PasswordPolicy getKeyPasswordPolicy()
    {
        return keyPasswordPolicy;
    }

    public boolean isGiphy()
    {
        return giphy;
    }

    public boolean isVoip()
    {
        return voip;
    }

    public boolean isSelfDeletion()
    {
        return selfDeletion;
    }

}
