/*
 * Holds the login state for the API client in "settings_login": the device, socket and connection
 * ids, the server and host names, proxy options, a push id, a cert store version and an expiry
 * flag. Three setters copy their value into ApiConfig at once: the connection id as access token,
 * the socket id as client id and the device id as user key. applyServerConfig hands the hosts and
 * ids over together. Host changes also post a ServerUrlChangedEvent on the SettingsManager bus.
 * SettingsManager.applyLogin stores a session through setSocketAndConnection, and logout empties
 * it through clearSession.
 */
package de.weldetia.stashcat.settings2;

import android.content.Context;

import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.files.SystemUtils;
import de.weldetia.stashcat.model.settings.Defaults;
import de.weldetia.stashcat_api.ApiConfig;

import java.util.UUID;

public class LoginSettings extends BasePreferences {

    private String deviceId;
    private String connectionId;
    private String socketId;

    private String serverUrl;
    private boolean advancedUrlSettings;
    private String apiHost;
    private String pushHost;

    private boolean usingProxySettings;
    private String proxyHost;
    private int proxyPort;
    private boolean proxyAuthRequired;
    private String proxyUser;
    private String proxyPassword;
    private boolean proxyAutodetectEnabled;

    private boolean loginExpired;

    private String pushId;
    private long certStoreVersion;

    private long minAppVersion;

    /**
     * Rebuilds the whole ApiConfig from the current fields, with the app info string as the
     * default name. The constructor and each host change call it, so the fields must be set before
     * it runs.
     */
    private void applyServerConfig() {
        String defaultName = SystemUtils.getAppInfoString(App.getAppContext());
        ApiConfig.configure(apiHost, pushHost, socketId, connectionId, deviceId, defaultName);
    }

    LoginSettings(Context context) {
        super(context, "settings_login");

        serverUrl = prefs.getString("setting_login_server_url", "api.service.example");

        deviceId = prefs.getString("setting_login_device_id", "");
        // The device id is created only on the first start and kept afterwards. Creating it here,
        // before applyServerConfig at the end of the constructor, keeps this constructor from
        // handing an empty device id to ApiConfig.configure.
        if (deviceId.isEmpty()) {
            setDeviceId(generateDeviceId());
        }

        certStoreVersion = prefs.getLong("setting_login_certstore_version", 3);

        pushId = prefs.getString("setting_login_push_id", "");
        socketId = prefs.getString("setting_login_socket_id", "");
        connectionId = prefs.getString("setting_login_connection_id", "");

        // Writes the loaded value back, so the default of 3 is persisted on a first start.
        setCertStoreVersion(certStoreVersion);

        // These fixed values, not the stored host keys, are what applyServerConfig passes to
        // ApiConfig when the object is built. They also replace the serverUrl read above.
        advancedUrlSettings = false;
        apiHost = "api.service.example";
        pushHost = "push.service.example";
        serverUrl = "service.example";

        usingProxySettings = prefs.getBoolean("setting_is_using_proxy_settings", false);
        proxyHost = prefs.getString("setting_proxy_host", Defaults.LOGIN_PROXY_HOST);
        proxyPort = prefs.getInt("setting_proxy_port", 0);
        proxyAuthRequired = prefs.getBoolean("settings_is_proxy_auth_required", false);
        proxyUser = prefs.getString("setting_proxy_user", Defaults.LOGIN_PROXY_USERNAME);
        proxyPassword = prefs.getString("setting_proxy_password", Defaults.LOGIN_PROXY_PASSWORD);
        proxyAutodetectEnabled = prefs.getBoolean("setting_proxy_autodetect_enabled", false);

        loginExpired = prefs.getBoolean("setting_login_is_expired", false);

        minAppVersion = prefs.getLong("setting_app_min_version", 1093L);

        applyServerConfig();
    }

    /**
     * A UUID string has 36 characters including four dashes, so removing the dashes leaves 32
     * hexadecimal characters.
     */
    private String generateDeviceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * With per_account, the hosts, the device id and the proxy options also return to their
     * defaults. In every case the socket, push and connection ids are emptied and the expiry flag
     * is cleared. Each of the three host calls runs applyServerConfig and posts an event. The
     * first of them still sees the old device id; the later two see the new one.
     */
    @Override
    public void resetDefaults(boolean per_account) {
        if (per_account) {
            onServerUrlChanged("service.example");
            setDeviceId(generateDeviceId());
            setAdvancedUrlSettings(false);
            onApiHostChanged("api.service.example");
            onPushHostChanged("push.service.example");
            setUsingProxySettings(false);
            setProxyHost(Defaults.LOGIN_PROXY_HOST);
            setProxyPort(0);
            setProxyAuthRequired(false);
            setProxyUser(Defaults.LOGIN_PROXY_USERNAME);
            setProxyPassword(Defaults.LOGIN_PROXY_PASSWORD);
            setProxyAutodetectEnabled(false);
        }

        setSocketId("");
        setPushId("");
        setConnectionId("");

        setLoginExpired(false);
    }

    /**
     * Unlike resetDefaults, this keeps the device id, push id and hosts. It only empties the two
     * ids that ApiConfig uses as client id and access token.
     */
    public void clearSession() {
        setSocketId("");
        setConnectionId("");
    }

    /**
     * Each host change is stored, handed to ApiConfig and announced on the settings bus, so the
     * login form starts over.
     */
    public void onServerUrlChanged(String newServerUrl) {
        putString("setting_login_server_url", newServerUrl);
        this.serverUrl = newServerUrl;
        applyServerConfig();
        SettingsManager.getEventBus().post(new ServerUrlChangedEvent() {});
    }

    public void onApiHostChanged(String newApiHost) {
        putString("setting_login_api_host", newApiHost);
        this.apiHost = newApiHost;
        applyServerConfig();
        SettingsManager.getEventBus().post(new ServerUrlChangedEvent() {});
    }

    public void onPushHostChanged(String newApiHost) {
        putString("setting_login_push_host", newApiHost);
        this.pushHost = newApiHost;
        applyServerConfig();
        SettingsManager.getEventBus().post(new ServerUrlChangedEvent() {});
    }

    /**
     * Private: a connection id arrives only through setSocketAndConnection, and only clearSession
     * and resetDefaults empty it.
     */
    private void setConnectionId(String connectionId) {
        putString("setting_login_connection_id", connectionId);
        this.connectionId = connectionId;
        ApiConfig.setAccessToken(connectionId);
    }

    public void setPushId(String pushId) {
        putString("setting_login_push_id", pushId);
        this.pushId = pushId;
    }

    public void setSocketId(String socketId) {
        putString("setting_login_socket_id", socketId);
        this.socketId = socketId;
        ApiConfig.setClientId(socketId);
    }

    /**
     * Updates only ApiConfig's user key; ApiConfig.configure sees the new id on the next
     * applyServerConfig call.
     */
    private void setDeviceId(String device_id) {
        putString("setting_login_device_id", device_id);
        this.deviceId = device_id;
        ApiConfig.setUserKey(device_id);
    }

    public void setCertStoreVersion(long version) {
        putLong("setting_login_certstore_version", version);
        this.certStoreVersion = version;
    }

    public void setAdvancedUrlSettings(boolean allow) {
        putBoolean("setting_is_using_advanced_url_settings", allow);
        advancedUrlSettings = allow;
    }

    /**
     * The proxy values are only stored and cached. Unlike the ids, none of them is passed to
     * ApiConfig in this class.
     */
    public void setUsingProxySettings(boolean isUsingProxySettings) {
        usingProxySettings = isUsingProxySettings;
        putBoolean("setting_is_using_proxy_settings", usingProxySettings);
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
        putString("setting_proxy_host", proxyHost);
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
        putInt("setting_proxy_port", proxyPort);
    }

    public void setProxyAuthRequired(boolean proxyAuthRequired) {
        this.proxyAuthRequired = proxyAuthRequired;
        putBoolean("settings_is_proxy_auth_required", this.proxyAuthRequired);
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
        putString("setting_proxy_user", proxyUser);
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
        putString("setting_proxy_password", proxyPassword);
    }

    public void setProxyAutodetectEnabled(boolean proxyAutodetectEnabled) {
        this.proxyAutodetectEnabled = proxyAutodetectEnabled;
        putBoolean("setting_proxy_autodetect_enabled", proxyAutodetectEnabled);
    }

    public void setLoginExpired(boolean expired) {
        putBoolean("setting_login_is_expired", expired);
        this.loginExpired = expired;
    }

    /**
     * Sets the socket id before the connection id, so ApiConfig receives the client id before the
     * access token.
     */
    void setSocketAndConnection(String socketId, String connectionId) {
        setSocketId(socketId);
        setConnectionId(connectionId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPushId() {
        return pushId;
    }

    public String getSocketId() {
        return socketId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean getAdvancedUrlSettings() {
        return advancedUrlSettings;
    }

    public String getApiHost() {
        return apiHost;
    }

    public String getPushHost() {
        return pushHost;
    }

    /**
     * Throws if connectionId is null. The stored default is the empty string, so it is non-null
     * unless null was passed to setSocketAndConnection.
     */
    public boolean hasConnectionId() {
        return !connectionId.isEmpty();
    }

    public long getCertStoreVersion() {
        return certStoreVersion;
    }

    public boolean getUsingProxySettings() {
        return usingProxySettings;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public boolean getProxyAuthRequired() {
        return proxyAuthRequired;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public boolean getProxyAutodetectEnabled() {
        return proxyAutodetectEnabled;
    }

    public boolean getLoginExpired() {
        return loginExpired;
    }

    /**
     * Logged in while a connection id (client key) is stored, even when it has expired.
     */
    public boolean isLoggedIn() {
        return hasConnectionId();
    }

    /**
     * Pushes are handled once this device has registered a push id.
     */
    public boolean isPushEnabled() {
        return !pushId.isEmpty();
    }

    /**
     * Both event classes are abstract inner classes, so they are posted as anonymous subclasses
     * created inside this class. Guava's EventBus also delivers an event to subscribers of its
     * supertypes, so a subscriber to either type receives every host change.
     */
    public abstract class LoginInformationEvent {
    }

    public abstract class ServerUrlChangedEvent extends LoginInformationEvent {

    }

}
