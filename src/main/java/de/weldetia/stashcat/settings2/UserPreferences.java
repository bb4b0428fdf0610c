/*
 * Mirrors the account-level policies and feature switches carried by AccountSettings (device PIN,
 * GPS and encryption policy, file import and export, share links, channels, content TTLs, password
 * policy, voip and more), persisting them in the "preferences_user_settings" preferences. The
 * constructor loads every value once. applySettings then copies an AccountSettings in, calling a
 * setter only for values that differ from the cache. Setters assign the field first and then
 * persist it. Enum-like values are stored as strings through getTypeId or getPolicyString and
 * restored with findByKey, with Defaults supplying the string when a key is missing.
 */
package de.weldetia.stashcat.settings2;

import android.content.Context;

import de.weldetia.stashcat.model.settings.Defaults;
import de.weldetia.stashcat_api.model.enums.PasswordPolicy;
import de.weldetia.stashcat_api.model.enums.SettingState;
import de.weldetia.stashcat_api.model.user.AccountSettings;

public class UserPreferences extends BasePreferences {

    private SettingState devicePinPolicy;
    /**
     * -1 is the value both when the key is missing and after resetDefaults.
     */
    private int devicePinDelay;
    private SettingState deviceGpsPolicy;
    private SettingState deviceEncryptionPolicy;

    private boolean fileExportEnabled;
    private boolean fileImportEnabled;
    private boolean shareLinksEnabled;
    private boolean encryptionEnabled;
    private boolean openChannelsEnabled;
    private boolean autostartEnabled;

    private SettingState lockScreenContent;

    /**
     * clientCount uses -1 as its unset value, like devicePinDelay and the three TTLs below.
     */
    private int clientCount;
    private boolean emailValidationEnabled;
    private boolean emailChangeEnabled;
    private boolean passwordChangeEnabled;
    private boolean manualAccountCreationEnabled;

    /**
     * The TTLs are copied from AccountSettings without any conversion, so they keep whatever unit
     * that object delivers.
     */
    private long ttlContent;
    private long ttlMarkedContent;
    private long ttlServerContent;

    private PasswordPolicy passwordPolicy;
    private boolean giphyEnabled;

    private boolean voipEnabled;
    private boolean selfDeletionEnabled;

    UserPreferences(Context context) {
        super(context, "preferences_user_settings");

        // findByKey turns the stored string back into a SettingState. The Defaults constant is
        // used when nothing has been stored yet.
        devicePinPolicy = SettingState.findByKey(prefs.getString("preferences_user_settings_device_pin", Defaults.USER_SETTINGS_DEVICE_PIN));
        devicePinDelay = prefs.getInt("preferences_user_settings_device_pin_delay", -1);
        deviceGpsPolicy = SettingState.findByKey(prefs.getString("preferences_user_settings_device_gps", Defaults.USER_SETTINGS_DEVICE_GPS));
        deviceEncryptionPolicy = SettingState.findByKey(prefs.getString("preferences_user_settings_device_encryption", Defaults.USER_SETTINGS_DEVICE_ENCRYPTION));

        // Most feature switches default to true until applySettings writes the account's values.
        // Autostart, voip and self deletion default to false instead.
        fileExportEnabled = prefs.getBoolean("preferences_user_settings_file_export_enabled", true);
        fileImportEnabled = prefs.getBoolean("preferences_user_settings_file_import_enabled", true);
        shareLinksEnabled = prefs.getBoolean("preferences_user_settings_share_links_enabled", true);
        encryptionEnabled = prefs.getBoolean("preferences_user_settings_encryption_enabled", true);
        openChannelsEnabled = prefs.getBoolean("preferences_user_settings_open_channels_enabled", true);
        autostartEnabled = prefs.getBoolean("preferences_user_settings_autostart_enabled", false);

        lockScreenContent = SettingState.findByKey(prefs.getString("preferences_user_settings_lock_screen_content", Defaults.USER_SETTINGS_LOCK_SCREEN_CONTENT));

        clientCount = prefs.getInt("preferences_user_settings_client_count", -1);
        emailValidationEnabled = prefs.getBoolean("preferences_user_settings_email_validation_enabled", true);
        emailChangeEnabled = prefs.getBoolean("preferences_user_settings_email_change_enabled", true);
        passwordChangeEnabled = prefs.getBoolean("preferences_user_settings_password_change_enabled", true);
        manualAccountCreationEnabled = prefs.getBoolean("preferences_user_settings_manual_account_creation_enabled", true);

        ttlContent = prefs.getLong("preferences_user_settings_ttl_content", -1);
        ttlMarkedContent = prefs.getLong("preferences_user_settings_ttl_marked_content", -1);
        ttlServerContent = prefs.getLong("preferences_user_settings_ttl_server_content", -1);

        // The password policy is stored as its policy string rather than a type id, and decoded
        // with PasswordPolicy.findByKey.
        passwordPolicy = PasswordPolicy.findByKey(prefs.getString("preferences_user_settings_key_password_policy", Defaults.USER_SETTINGS_KEY_PASSWORD_POLICY));
        giphyEnabled = prefs.getBoolean("preferences_user_settings_giphy_enabled", true);

        voipEnabled = prefs.getBoolean("preferences_user_settings_voip_enabled", false);
        selfDeletionEnabled = prefs.getBoolean("preferences_user_settings_self_deletion_enabled", false);
    }

    /**
     * Writes the same default values the constructor falls back to, so a reset state reads like a
     * fresh install. Each setter persists its own value.
     */
    public void resetDefaults(boolean preferencesOnly) {
        setDevicePinPolicy(SettingState.findByKey(Defaults.USER_SETTINGS_DEVICE_PIN));
        setDevicePinDelay(-1);
        setDeviceGpsPolicy(SettingState.findByKey(Defaults.USER_SETTINGS_DEVICE_GPS));
        setDeviceEncryptionPolicy(SettingState.findByKey(Defaults.USER_SETTINGS_DEVICE_ENCRYPTION));

        setFileExportEnabled(true);
        setFileImportEnabled(true);
        setShareLinksEnabled(true);
        setEncryptionEnabled(true);
        setOpenChannelsEnabled(true);
        setAutostartEnabled(false);

        setLockScreenContent(SettingState.findByKey(Defaults.USER_SETTINGS_LOCK_SCREEN_CONTENT));

        setClientCount(-1);
        setEmailValidationEnabled(true);
        setEmailChangeEnabled(true);
        setPasswordChangeEnabled(true);
        setManualAccountCreationEnabled(true);

        setTtlContent(-1);
        setTtlMarkedContent(-1);
        setTtlServerContent(-1);

        setPasswordPolicy(PasswordPolicy.findByKey(Defaults.USER_SETTINGS_KEY_PASSWORD_POLICY));
        setGiphyEnabled(true);

        setVoipEnabled(false);
        setSelfDeletionEnabled(false);
    }

    /**
     * A null AccountSettings leaves every value unchanged. Otherwise each field is compared with
     * the incoming value and written only when they differ. For example, with fileExportEnabled
     * true and isFileExport() true nothing is stored, while isFileExport() false stores false.
     */
    public void applySettings(AccountSettings as) {
        if (as == null)
            return;

        if (devicePinPolicy != as.getDevicePin()) {
            setDevicePinPolicy(as.getDevicePin());
        }
        // Ints and longs are compared by value. For example, a cached -1 and an incoming delay of
        // 300 differ, so 300 is stored.
        if (devicePinDelay != as.getDevicePinDelay()) {
            setDevicePinDelay(as.getDevicePinDelay());
        }
        if (deviceGpsPolicy != as.getDeviceGps()) {
            setDeviceGpsPolicy(as.getDeviceGps());
        }
        if (deviceEncryptionPolicy != as.getDeviceEncryption()) {
            setDeviceEncryptionPolicy(as.getDeviceEncryption());
        }

        if (fileExportEnabled != as.isFileExport()) {
            setFileExportEnabled(as.isFileExport());
        }
        if (fileImportEnabled != as.isFileImport()) {
            setFileImportEnabled(as.isFileImport());
        }
        if (shareLinksEnabled != as.isShareLinks()) {
            setShareLinksEnabled(as.isShareLinks());
        }
        if (encryptionEnabled != as.isEncryption()) {
            setEncryptionEnabled(as.isEncryption());
        }
        if (openChannelsEnabled != as.isOpenChannels()) {
            setOpenChannelsEnabled(as.isOpenChannels());
        }
        if (autostartEnabled != as.isAutostart()) {
            setAutostartEnabled(as.isAutostart());
        }

        if (lockScreenContent != as.getLockscreenContent()) {
            setLockScreenContent(as.getLockscreenContent());
        }

        if (clientCount != as.getClientCount()) {
            setClientCount(as.getClientCount());
        }

        if (emailValidationEnabled != as.isMustValidateEmail()) {
            setEmailValidationEnabled(as.isMustValidateEmail());
        }
        if (emailChangeEnabled != as.isMayChangeEmail()) {
            setEmailChangeEnabled(as.isMayChangeEmail());
        }

        if (passwordChangeEnabled != as.isMayChangePassword()) {
            setPasswordChangeEnabled(as.isMayChangePassword());
        }

        if (manualAccountCreationEnabled != as.isManualAccountCreation()) {
            setManualAccountCreationEnabled(as.isManualAccountCreation());
        }

        // The incoming TTL is stored as is, with no range check, so negative values are kept too.
        if (ttlContent != as.getTtlContent()) {
            setTtlContent(as.getTtlContent());
        }

        if (ttlMarkedContent != as.getTtlMarkedContent()) {
            setTtlMarkedContent(as.getTtlMarkedContent());
        }

        if (ttlServerContent != as.getTtlServerContent()) {
            setTtlServerContent(as.getTtlServerContent());
        }

        if (passwordPolicy != as.getKeyPasswordPolicy()) {
            setPasswordPolicy(as.getKeyPasswordPolicy());
        }

        if (giphyEnabled != as.isGiphy()) {
            setGiphyEnabled(as.isGiphy());
        }
        if (voipEnabled != as.isVoip()) {
            setVoipEnabled(as.isVoip());
        }
        if (selfDeletionEnabled != as.isSelfDeletion()) {
            setSelfDeletionEnabled(as.isSelfDeletion());
        }
    }


    /**
     * The policy must not be null. The field is assigned before getTypeId() is called, so a null
     * would leave the field null and the preference unchanged when the NullPointerException is
     * thrown.
     */
    public void setDevicePinPolicy(SettingState devicePinPolicy) {
        this.devicePinPolicy = devicePinPolicy;
        putString("preferences_user_settings_device_pin", this.devicePinPolicy.getTypeId());
    }

    /**
     * Any int is accepted, including -1, and stored unchanged.
     */
    public void setDevicePinDelay(int devicePinDelay) {
        this.devicePinDelay = devicePinDelay;
        putInt("preferences_user_settings_device_pin_delay", this.devicePinDelay);
    }

    public void setDeviceGpsPolicy(SettingState deviceGpsPolicy) {
        this.deviceGpsPolicy = deviceGpsPolicy;
        putString("preferences_user_settings_device_gps", this.deviceGpsPolicy.getTypeId());
    }

    public void setDeviceEncryptionPolicy(SettingState deviceEncryptionPolicy) {
        this.deviceEncryptionPolicy = deviceEncryptionPolicy;
        putString("preferences_user_settings_device_encryption", this.deviceEncryptionPolicy.getTypeId());
    }

    public void setFileExportEnabled(boolean fileExportEnabled) {
        this.fileExportEnabled = fileExportEnabled;
        putBoolean("preferences_user_settings_file_export_enabled", this.fileExportEnabled);
    }

    public void setFileImportEnabled(boolean fileImportEnabled) {
        this.fileImportEnabled = fileImportEnabled;
        putBoolean("preferences_user_settings_file_import_enabled", this.fileImportEnabled);
    }

    public void setShareLinksEnabled(boolean shareLinksEnabled) {
        this.shareLinksEnabled = shareLinksEnabled;
        putBoolean("preferences_user_settings_share_links_enabled", this.shareLinksEnabled);
    }

    /**
     * Reads the same flag that setFileImportEnabled writes; there is no separate "allowed" value.
     */
    public boolean isFileImportAllowed() {
        return fileImportEnabled;
    }

    /**
     * Voice input (the keyboard's microphone key) is allowed together with the voice feature
     * (voip) of the account settings.
     */
    public boolean isMicrophoneEnabled() {
        return voipEnabled;
    }

    /**
     * Returns the encryption switch last applied, or true if no settings have been applied or
     * stored yet.
     */
    public boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }

    public void setEncryptionEnabled(boolean encryptionEnabled) {
        this.encryptionEnabled = encryptionEnabled;
        putBoolean("preferences_user_settings_encryption_enabled", this.encryptionEnabled);
    }

    public void setOpenChannelsEnabled(boolean openChannelsEnabled) {
        this.openChannelsEnabled = openChannelsEnabled;
        putBoolean("preferences_user_settings_open_channels_enabled", this.openChannelsEnabled);
    }

    public void setAutostartEnabled(boolean autostartEnabled) {
        this.autostartEnabled = autostartEnabled;
        putBoolean("preferences_user_settings_autostart_enabled", this.autostartEnabled);
    }

    /**
     * As with the policy setters, the value must be non-null because getTypeId() is called on it
     * after the field is assigned.
     */
    public void setLockScreenContent(SettingState lockScreenContent) {
        this.lockScreenContent = lockScreenContent;
        putString("preferences_user_settings_lock_screen_content", this.lockScreenContent.getTypeId());
    }

    /**
     * The value -1 is the unset default that resetDefaults writes and the constructor reads when
     * the key is missing.
     */
    public void setClientCount(int clientCount) {
        this.clientCount = clientCount;
        putInt("preferences_user_settings_client_count", this.clientCount);
    }

    public void setEmailValidationEnabled(boolean emailValidationEnabled) {
        this.emailValidationEnabled = emailValidationEnabled;
        putBoolean("preferences_user_settings_email_validation_enabled", this.emailValidationEnabled);
    }

    public void setEmailChangeEnabled(boolean emailChangeEnabled) {
        this.emailChangeEnabled = emailChangeEnabled;
        putBoolean("preferences_user_settings_email_change_enabled", this.emailChangeEnabled);
    }

    public void setPasswordChangeEnabled(boolean passwordChangeEnabled) {
        this.passwordChangeEnabled = passwordChangeEnabled;
        putBoolean("preferences_user_settings_password_change_enabled", this.passwordChangeEnabled);
    }

    public void setManualAccountCreationEnabled(boolean manualAccountCreationEnabled) {
        this.manualAccountCreationEnabled = manualAccountCreationEnabled;
        putBoolean("preferences_user_settings_manual_account_creation_enabled", this.manualAccountCreationEnabled);
    }

    public void setTtlContent(long ttlContent) {
        this.ttlContent = ttlContent;
        putLong("preferences_user_settings_ttl_content", this.ttlContent);
    }

    public void setTtlMarkedContent(long ttlMarkedContent) {
        this.ttlMarkedContent = ttlMarkedContent;
        putLong("preferences_user_settings_ttl_marked_content", this.ttlMarkedContent);
    }

    public void setTtlServerContent(long ttlServerContent) {
        this.ttlServerContent = ttlServerContent;
        putLong("preferences_user_settings_ttl_server_content", this.ttlServerContent);
    }

    public PasswordPolicy getPasswordPolicy() {
        return passwordPolicy;
    }

    /**
     * Persisted through getPolicyString(), which is the same key format the constructor passes to
     * PasswordPolicy.findByKey.
     */
    public void setPasswordPolicy(PasswordPolicy passwordPolicy) {
        this.passwordPolicy = passwordPolicy;
        putString("preferences_user_settings_key_password_policy", this.passwordPolicy.getPolicyString());
    }

    public void setGiphyEnabled(boolean giphyEnabled) {
        this.giphyEnabled = giphyEnabled;
        putBoolean("preferences_user_settings_giphy_enabled", this.giphyEnabled);
    }

    /**
     * Changing this flag also changes what isMicrophoneEnabled returns, since both read
     * voipEnabled.
     */
    public void setVoipEnabled(boolean voipEnabled) {
        this.voipEnabled = voipEnabled;
        putBoolean("preferences_user_settings_voip_enabled", this.voipEnabled);
    }

    /**
     * False until applySettings stores an enabled value, because both the constructor and
     * resetDefaults use false.
     */
    public boolean isSelfDeletionEnabled() {
        return selfDeletionEnabled;
    }

    public void setSelfDeletionEnabled(boolean selfDeletionEnabled) {
        this.selfDeletionEnabled = selfDeletionEnabled;
        putBoolean("preferences_user_settings_self_deletion_enabled", this.selfDeletionEnabled);
    }

}
