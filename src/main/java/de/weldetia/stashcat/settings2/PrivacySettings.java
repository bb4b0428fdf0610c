/*
 * Stores the app lock options (pin code, pin delay, pin and fingerprint switches), the
 * send-location choice, the automatic key-request answer and a random device string in
 * "settings_privacy". Values are loaded into fields once, and setters write the preference and
 * then the field. setPinDelay also tells ActivityState whether the delay is on or off.
 * SettingsManager.getEffectivePinDelay caps the user's delay at the company maximum.
 */
package de.weldetia.stashcat.settings2;

import android.content.Context;

import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.callbacks.ActivityState;

public class PrivacySettings extends BasePreferences {

    private String pinCode;
    private int pinDelay;
    private boolean pinEnabled;
    private boolean fingerprintEnabled;
    private boolean sendLocation;

    private boolean autoAnswerKeyRequest;
    private String randomDeviceString;
    /**
     * The length passed to ChatTextUtils.randomAlphanumeric, both on the first start and on each
     * reset.
     */
    private int randomDeviceStringLength = 30;

    PrivacySettings(Context context) {
        super(context, "settings_privacy");

        pinCode = prefs.getString("setting_privacy_pin_code", "");
        // -1 is the delay's off value: setPinDelay treats exactly -1 as disabled and any other
        // value, 0 included, as enabled. Loading here does not notify ActivityState.
        pinDelay = prefs.getInt("setting_privacy_pin_delay", -1);
        pinEnabled = prefs.getBoolean("setting_privacy_pin_enabled", false);
        fingerprintEnabled = prefs.getBoolean("setting_privacy_fingerprint_enabled", true);
        sendLocation = prefs.getBoolean("setting_privacy_send_location", false);

        autoAnswerKeyRequest = prefs.getBoolean("setting_privacy_auto_answer_key_request", false);
        randomDeviceString = prefs.getString("setting_privacy_random_device_string", "");

        // Generated once when nothing is stored, then kept across starts until the next reset.
        if (randomDeviceString.isEmpty()) {
            setRandomDeviceString(ChatTextUtils.randomAlphanumeric(randomDeviceStringLength));
        }
    }

    /**
     * Ignores per_account. setPinDelay(-1) also calls ActivityState.onPinDelayDisabled, and every
     * reset replaces the random device string with a new one.
     */
    @Override
    public void resetDefaults(boolean per_account) {
        setPinCode("");
        setPinDelay(-1);
        setPinEnabled(false);
        setFingerprintEnabled(true);
        setSendLocation(false);

        setAutoAnswerKeyRequest(false);
        setRandomDeviceString(ChatTextUtils.randomAlphanumeric(randomDeviceStringLength));
    }


    public void setPinCode(String pinCode) {
        putString("setting_privacy_pin_code", pinCode);
        this.pinCode = pinCode;
    }

    public void setPinDelay(int pinDelay) {
        putInt("setting_privacy_pin_delay", pinDelay);
        // Set before ActivityState is told, as it schedules the lock with the new delay.
        this.pinDelay = pinDelay;
        if (pinDelay == -1)
            ActivityState.onPinDelayDisabled();
        else
            ActivityState.onPinDelayEnabled();
    }

    public void setSendLocation(boolean sendLocation) {
        putBoolean("setting_privacy_send_location", sendLocation);
        this.sendLocation = sendLocation;
    }

    public void setPinEnabled(boolean pinEnabled) {
        putBoolean("setting_privacy_pin_enabled", pinEnabled);
        this.pinEnabled = pinEnabled;
    }

    public void setFingerprintEnabled(boolean fingerprintEnabled) {
        putBoolean("setting_privacy_fingerprint_enabled", fingerprintEnabled);
        this.fingerprintEnabled = fingerprintEnabled;
    }

    public void setAutoAnswerKeyRequest(boolean autoAnswerKeyRequest) {
        putBoolean("setting_privacy_auto_answer_key_request", autoAnswerKeyRequest);
        this.autoAnswerKeyRequest = autoAnswerKeyRequest;
    }

    /**
     * Private, so the string changes only on the first start and on reset.
     */
    private void setRandomDeviceString(String randomDeviceString) {
        putString("setting_privacy_random_device_string", randomDeviceString);
        this.randomDeviceString = randomDeviceString;
    }

    public int getPinDelay() {
        return pinDelay;
    }

    public String getPinCode() {
        return pinCode;
    }

    public boolean getSendLocation() {
        return sendLocation;
    }

    public boolean getPinEnabled() {
        return pinEnabled;
    }

    public boolean getFingerprintEnabled() {
        return fingerprintEnabled;
    }

    public boolean getAutoAnswerKeyRequest() {
        return autoAnswerKeyRequest;
    }

    public String getRandomDeviceString() {
        return randomDeviceString;
    }


}
