/*
 * Owns one instance of each settings group and hands it out, and combines user choices with
 * company policy into effective answers. Five groups are built in the constructor; the rest are
 * created on first use with the application context, and several getters are only other names for
 * the same instance. A static Guava AsyncEventBus, shared by all instances and by LoginSettings,
 * carries settings and login events to registered listeners on pool threads. applyLogin stores a
 * new session and requests the account settings, logout empties the session, and both post a
 * LoginStatusChangedEvent.
 */
package de.weldetia.stashcat.settings2;

import android.content.Context;
import android.content.res.Configuration;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.SystemUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.endpoints.AccountApi;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.model.account.AccountSettings;
import de.weldetia.stashcat_api.model.company.Company;
import de.weldetia.stashcat_api.model.enums.SettingState;
import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingsManager extends BasePreferences {

    /**
     * Created in the static initializer below, so it exists before any instance. A post returns at
     * once, and subscribers run on a cached pool whose threads are named
     * "Settings-event-thread-0", "-1" and so on.
     */
    private static AsyncEventBus eventBus;

    static {
        ThreadFactoryBuilder threadFactory = new ThreadFactoryBuilder();
        threadFactory.setNameFormat("Settings-event-thread-%d");
        ExecutorService tp = Executors.newCachedThreadPool(threadFactory.build());
        eventBus = new AsyncEventBus(tp);
    }

    /**
     * Builds the bus the same way if the field is null. LoginSettings posts through this method,
     * while applyLogin and logout use the field directly.
     */
    static AsyncEventBus getEventBus() {
        if (eventBus == null) {
            ThreadFactoryBuilder threadFactory = new ThreadFactoryBuilder();
            threadFactory.setNameFormat("Settings-event-thread-%d");
            ExecutorService tp = Executors.newCachedThreadPool(threadFactory.build());
            eventBus = new AsyncEventBus(tp);
        }
        return eventBus;
    }

    public static void register(Object listener) {
        getEventBus().register(listener);
    }

    public static void unregister(Object listener) {
        getEventBus().unregister(listener);
    }

    /**
     * Its constructor is package-private, so only classes in this package can create and post it.
     */
    public static class PrivateKeyUpdatedEvent {
        PrivateKeyUpdatedEvent() {

        }
    }

    /*
        The one subsetting instance classes
     */
    private DataSettings dataSettings;
    private AccountPreferences accountSettings;
    private NotificationSettings notificationSettings;

    private SocketServiceSettings socketServiceSettings;
    private StorageTimeSettings networkSettings;
    private UiSettings2 uiSettings;

    private PrivacySettings privacySettings;
    private UiSettings featureOverrides;
    private CompanyPreferences companySettings;
    private CompanySettingsPreferences companyPolicySettings;
    private UserPreferences appearanceSettings;

    private UserInformation authSettings;
    private LoginSettings loginSettings;

    private FilesSettings filesSettings;
    private MediaAutoDownloadSettings mediaAutoDownloadSettings;

    /**
     * Login, user information, company, company policy and appearance settings are built eagerly
     * with the given context. Every other group is created on its first getter call with
     * App.getAppContext().
     */
    public SettingsManager(Context context) {
        super(context, "settings_manager");
        loginSettings = new LoginSettings(context);
        authSettings = new UserInformation(context);
        companySettings = new CompanyPreferences(context);
        companyPolicySettings = new CompanySettingsPreferences(context);
        appearanceSettings = new UserPreferences(context);
    }

    /**
     * Calls each getter, so any group not yet created is built before it is reset. getSyncSettings
     * returns the same object as getNetworkSettings, so that object is reset twice. With
     * per_account, the login reset also posts host change events and updates ApiConfig.
     */
    @Override
    public void resetDefaults(boolean per_account) {
        getAccountSettings().resetDefaults(per_account);
        getCompanySettings().resetDefaults(per_account);
        getCompanyPolicySettings().resetDefaults(per_account);
        getDataSettings().resetDefaults(per_account);
        getLoginSettings().resetDefaults(per_account);
        getNotificationSettings().resetDefaults(per_account);
        getPrivacySettings().resetDefaults(per_account);
        getSyncSettings().resetDefaults(per_account);
        getAuthSettings().resetDefaults(per_account);
        getFilesSettings().resetDefaults(per_account);
        getMediaAutoDownloadSettings().resetDefaults(per_account);
        getSocketServiceSettings().resetDefaults(per_account);
        getAppearanceSettings().resetDefaults(per_account);
        getNetworkSettings().resetDefaults(per_account);
        getUiSettings().resetDefaults(per_account);
        getFeatureOverrides().resetDefaults(per_account);
    }

    /**
     * The first call creates the group and later calls return the same object; the other lazy
     * getters below work the same way.
     */
    public FilesSettings getFilesSettings() {
        if (filesSettings == null)
            this.filesSettings = new FilesSettings(App.getAppContext());
        return filesSettings;
    }

    public MediaAutoDownloadSettings getMediaAutoDownloadSettings() {
        if (mediaAutoDownloadSettings == null)
            this.mediaAutoDownloadSettings = new MediaAutoDownloadSettings(App.getAppContext());
        return mediaAutoDownloadSettings;
    }

    public AccountPreferences getAccountSettings() {
        if (accountSettings == null)
            this.accountSettings = new AccountPreferences(App.getAppContext());
        return accountSettings;
    }

    public DataSettings getDataSettings() {
        if (dataSettings == null)
            this.dataSettings = new DataSettings(App.getAppContext());
        return dataSettings;
    }

    public StorageTimeSettings getNetworkSettings() {
        if (networkSettings == null)
            this.networkSettings = new StorageTimeSettings(App.getAppContext());
        return networkSettings;
    }

    public LoginSettings getLoginSettings() {
        if (loginSettings == null)
            this.loginSettings = new LoginSettings(App.getAppContext());
        return loginSettings;
    }

    public NotificationSettings getNotificationSettings() {
        if (notificationSettings == null)
            this.notificationSettings = new NotificationSettings(App.getAppContext());
        return notificationSettings;
    }

    public PrivacySettings getPrivacySettings() {
        if (privacySettings == null)
            this.privacySettings = new PrivacySettings(App.getAppContext());
        return privacySettings;
    }

    /**
     * The times of the last updates from the server.
     */
    public StorageTimeSettings getSyncSettings() {
        return getNetworkSettings();
    }

    public UserInformation getAuthSettings() {
        if (authSettings == null)
            this.authSettings = new UserInformation(App.getAppContext());
        return authSettings;
    }


    public CompanyPreferences getCompanySettings() {
        if (companySettings == null)
            this.companySettings = new CompanyPreferences(App.getAppContext());
        return companySettings;
    }

    public CompanySettingsPreferences getCompanyPolicySettings() {
        if (companyPolicySettings == null)
            this.companyPolicySettings = new CompanySettingsPreferences(App.getAppContext());
        return companyPolicySettings;
    }

    public UserPreferences getAppearanceSettings() {
        if (appearanceSettings == null)
            this.appearanceSettings = new UserPreferences(App.getAppContext());
        return appearanceSettings;
    }

    /*
        Other names the callers use for the subsetting instances above
     */
    public UserInformation getUserInformation() {
        return getAuthSettings();
    }

    public UserInformation getSession() {
        return getAuthSettings();
    }

    public UserInformation getUserSettings() {
        return getAuthSettings();
    }

    public UserInformation getUserData() {
        return getAuthSettings();
    }

    public UserInformation getSessionInfo() {
        return getAuthSettings();
    }

    public UserInformation getUser() {
        return getAuthSettings();
    }

    public UserInformation getCurrentUser() {
        return getAuthSettings();
    }

    public UserInformation getKeyStore() {
        return getAuthSettings();
    }

    public UserInformation getKeyManager() {
        return getAuthSettings();
    }

    public UiSettings2 getSettings() {
        return getUiSettings();
    }

    public StorageTimeSettings getStorageTimeSettings() {
        return getNetworkSettings();
    }

    public CompanyPreferences getCompanyPreferences() {
        return getCompanySettings();
    }

    public AccountPreferences getAccountPreferences() {
        return getAccountSettings();
    }

    public SocketServiceSettings getSocketService() {
        return getSocketServiceSettings();
    }

    public LoginSettings getPushSettings() {
        return getLoginSettings();
    }

    public SocketServiceSettings getSocketServiceSettings() {
        return getSocketServiceSettings(App.getAppContext());
    }

    /**
     * The context is used only when the instance is first created; later calls ignore it and
     * return the existing instance.
     */
    public SocketServiceSettings getSocketServiceSettings(Context context) {
        if (socketServiceSettings == null)
            this.socketServiceSettings = new SocketServiceSettings(context);
        return socketServiceSettings;
    }

    public UiSettings2 getUiSettings() {
        return getUiSettings(App.getAppContext());
    }

    /**
     * Same rule as getSocketServiceSettings(Context): the argument matters only on the first call.
     */
    public UiSettings2 getUiSettings(Context context) {
        if (uiSettings == null)
            this.uiSettings = new UiSettings2(context);
        return uiSettings;
    }

    /**
     * The developer switches that lift company policies.
     */
    public UiSettings getFeatureOverrides() {
        if (featureOverrides == null)
            this.featureOverrides = new UiSettings(App.getAppContext());
        return featureOverrides;
    }

    /**
     * A policy counts as forced when it is REQUIRED or OFF, unless the developer switch in
     * getFeatureOverrides lifts all company forcing. Any other state leaves the user's own choice
     * in effect.
     */
    private boolean isCompanyForced(SettingState policy) {
        if (getFeatureOverrides().getDisableCompanyForcedSettings())
            return false;

        switch (policy) {
            case REQUIRED: // fallthrough
            case OFF:
                return true;

            default:
                return false;
        }
    }

    /**
     * When the policy is forced, its isEnabled result is returned and the privacy switch is
     * ignored. With any other policy state, or with overrides on, the user's send-location switch
     * decides.
     */
    public boolean shouldSendLocation() {
        SettingState policy = getCompanyPolicySettings().getSendLocation();
        if (isCompanyForced(policy)) {
            return policy.isEnabled();
        }
        return getPrivacySettings().getSendLocation();
    }

    /**
     * True exactly when shouldSendLocation uses the user's switch rather than the policy.
     */
    public boolean isLocationNotForced() {
        SettingState policy = getCompanyPolicySettings().getSendLocation();
        return !isCompanyForced(policy);
    }

    /**
     * True exactly when isPushCensored returns the user's flag.
     */
    public boolean isPushNotForced() {
        SettingState policy = getCompanyPolicySettings().getCensorPush();
        return !isCompanyForced(policy);
    }

    /**
     * When the censor-push policy is forced, the result is the inverse of its isEnabled. Otherwise
     * the censored flag from the notification settings is returned.
     */
    public boolean isPushCensored() {
        boolean userEnabled = getNotificationSettings().getPushCensored();
        SettingState policy = getCompanyPolicySettings().getCensorPush();
        if (isCompanyForced(policy)) {
            return !policy.isEnabled();
        }
        return userEnabled;
    }

    public boolean isAutoDownloadNotForced() {
        SettingState policy = getCompanyPolicySettings().getPinEnabled();
        return !isCompanyForced(policy);
    }

    /**
     * With tracing enabled in App, this check and the two below return true whatever the company
     * policy says.
     */
    public boolean isFileImportAllowed() {
        return App.isTraceEnabled() || getCompanyPolicySettings().getFileImport();
    }

    public boolean getExportSettings() {
        return App.isTraceEnabled() || getCompanyPolicySettings().getFileExport();
    }

    public boolean isShareAllowed() {
        return App.isTraceEnabled() || getCompanyPolicySettings().getShareLinks();
    }

    /**
     * A cloud file sent into a chat leaves the own cloud, so the file export policy decides.
     */
    public boolean isSendAllowed() {
        return getExportSettings();
    }

    /**
     * Open files in other apps instead of the in-app viewers; off unless stored otherwise.
     */
    public boolean isExternalViewerPreferred() {
        return prefs.getBoolean("settings_manager_external_viewer_preferred", false);
    }

    /**
     * Reads the night bits of the current application configuration on each call, so it follows
     * the system's dark mode rather than a stored setting.
     */
    public boolean isDarkTheme() {
        int nightMode = App.getAppContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Beta and test builds carry "beta" or "test" in their version name.
     */
    public boolean isBetaVersion() {
        // A null version name counts as neither beta nor test. The check ignores case and uses
        // Locale.ROOT, so lowercasing does not depend on the device language.
        String version = SystemUtils.getAppVersion();
        return version != null && version.toLowerCase(Locale.ROOT).contains("beta");
    }

    public boolean isTestVersion() {
        String version = SystemUtils.getAppVersion();
        return version != null && version.toLowerCase(Locale.ROOT).contains("test");
    }

    /**
     * Sender names are hidden wherever notification content is censored.
     */
    public boolean showUserNames() {
        return !isPushCensored();
    }

    /**
     * Returns the valid pin delay considering company policy and user settings.
     */
    public int getEffectivePinDelay() {
        // A company value of -1 or 0 means there is no maximum. Examples: company 300 with user
        // 600 gives 300, and company 300 with user -1 or 0 also gives 300. Company 300 with user
        // 120 gives 120. With company 0 or -1 the user's value is returned unchanged.
        int companyPinDelay = getCompanyPolicySettings().getMaxPinDelay();
        int userPinDelay = getPrivacySettings().getPinDelay();
        if (companyPinDelay != -1 && companyPinDelay != 0 && (userPinDelay > companyPinDelay || userPinDelay <= 0)) {
            return companyPinDelay;
        }
        return userPinDelay;
    }

    /**
     * A null company, as logout passes, only sets both company ids to -1L. Otherwise the company
     * data and its settings policy are copied in.
     */
    public void applyCompanySettings(Company company) {
        if (company == null) {
            getCompanySettings().setCompanyId(-1L);
            getCompanyPolicySettings().setCompanyId(-1L);
        } else {
            getCompanySettings().updateFrom(company);
            getCompanyPolicySettings().applySettings(company.getSettings());
        }
    }

    /**
     * Stores the socket and connection ids first, which puts them into ApiConfig, then the user
     * fields. image must not be null, and an empty image keeps the one stored before. After that
     * the account settings are requested and a logged-in event is posted.
     */
    public void applyLogin(String server_url, long user_id, String access_token, String client_id, String first_name, String last_name, String image) {
        getLoginSettings().setSocketAndConnection(client_id, access_token);
        UserInformation uiprefs = getAuthSettings();
        uiprefs.setUserId(user_id);
        uiprefs.setEmail(server_url);
        uiprefs.setFirstName(first_name);
        uiprefs.setLastName(last_name);
        uiprefs.getKeyPassphrase();
        if (!image.isEmpty()) {
            uiprefs.setImage(image);
        }
        registerSettingsListener();
        eventBus.post(new LoginStatusChangedEvent(true));
    }

    /**
     * Empties only the session ids, so the device id and push id survive. User information is
     * reset with per_account false, the company is cleared and a logged-out event is posted.
     */
    public void logout() {
        getLoginSettings().clearSession();
        getAuthSettings().resetDefaults(false);
        applyCompanySettings(null);
        eventBus.post(new LoginStatusChangedEvent(false));
    }

    /**
     * Subscribers receive it by its class. loggedIn is true when posted by applyLogin and false
     * when posted by logout.
     */
    private class LoginStatusChangedEvent {
        private boolean loggedIn;

        LoginStatusChangedEvent(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }
    }

    /**
     * Does nothing when no ApiClient instance exists. Otherwise the answer goes to
     * applyAccountSettings and errors go to ComponentUtils.handleApiError.
     */
    public void registerSettingsListener() {
        ApiClient client = ApiClient.getInstance();
        if (client != null)
            client.getAccountApi().getSettings(new RequestParams(), (AccountApi.SettingsListener) this::applyAccountSettings, ComponentUtils::handleApiError);
    }

    /**
     * Copies three flags from the server answer into the account preferences; no other field of
     * AccountSettings is read.
     */
    public void applyAccountSettings(AccountSettings settings) {
        getAccountSettings().setEmailNotifications(settings.isNotifications());
        getAccountSettings().setOnlineStatus(settings.isOnlineStatus());
        getAccountSettings().setReadStatus(settings.isReadStatus());
    }

    /**
     * Picks the Wi-Fi interval whenever ComponentUtils reports a Wi-Fi connection, and the
     * cellular one otherwise. With the defaults that is 300 or 1800.
     */
    public long getAutoUpdateInterval() {
        if (ComponentUtils.isWifiConnected(App.getAppContext())) {
            return getDataSettings().getAutoUpdateTimeFilesWifi();
        }
        return getDataSettings().getAutoUpdateTimeFilesCellular();
    }
}
