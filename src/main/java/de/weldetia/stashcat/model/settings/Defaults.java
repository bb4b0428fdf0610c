/*
 * Holds the fallback value for each stored setting as public static constants on an enum that has
 * no constants, so it can never be instantiated. The values cover the user, company, account,
 * login, privacy, UI, data, notification, media and file-list groups. Several are not literals but
 * ids taken from other enums (SettingState, PasswordPolicy, NameSortType, SortOrder,
 * ChatBadgeMode, ImageSize), so they are computed when Defaults is first initialized and follow
 * any change to those ids. The primitive and string literals are compile-time constants that Java
 * inlines into the code reading them, so changing one means that code must be recompiled too.
 */
package de.weldetia.stashcat.model.settings;

import de.weldetia.stashcat_api.model.enums.PasswordPolicy;
import de.weldetia.stashcat_api.model.enums.SettingState;

/**
 * Default values for the stored settings.
 */
public enum Defaults {
    /**
     * The empty constant list, closed by this semicolon, lets the enum carry static members while
     * allowing no instances.
     */
    ;

    public static final long USER_ID = -1;
    /**
     * Device settings of this kind are kept as the string id of a SettingState value rather than
     * as a boolean, so these defaults are strings.
     */
    public static final String USER_SETTINGS_DEVICE_PIN = SettingState.DEFAULT_OFF.getTypeId();
    public static final String USER_SETTINGS_DEVICE_GPS = SettingState.DEFAULT_OFF.getTypeId();
    public static final String USER_SETTINGS_DEVICE_ENCRYPTION = SettingState.DEFAULT_ON.getTypeId();
    public static final int USER_SETTINGS_TTL_CONTENT = -1;
    public static final int USER_SETTINGS_TTL_MARKED_CONTENT = -1;
    public static final int USER_SETTINGS_TTL_SERVER_CONTENT = -1;
    public static final int USER_SETTINGS_DEVICE_PIN_DELAY = -1;
    public static final int USER_SETTINGS_CLIENT_COUNT = -1;
    public static final boolean USER_SETTINGS_VOIP_ENABLED = false;
    public static final boolean USER_SETTINGS_SELF_DELETION_ENABLED = false;
    public static final boolean USER_SETTINGS_AUTOSTART_ENABLED = false;
    public static final boolean USER_SETTINGS_ENCRYPTION_ENABLED = true;
    public static final boolean USER_SETTINGS_FILE_IMPORT_ENABLED = true;
    public static final boolean USER_SETTINGS_FILE_EXPORT_ENABLED = true;
    public static final boolean USER_SETTINGS_OPEN_CHANNELS_ENABLED = true;
    public static final boolean USER_SETTINGS_MANUAL_ACCOUNT_CREATION_ENABLED = true;
    public static final boolean USER_SETTINGS_GIPHY_ENABLED = true;
    public static final boolean USER_SETTINGS_SHARE_LINKS_ENABLED = true;
    public static final boolean USER_SETTINGS_PASSWORD_CHANGE_ENABLED = true;
    public static final boolean USER_SETTINGS_EMAIL_CHANGE_ENABLED = true;
    public static final boolean USER_SETTINGS_EMAIL_VALIDATION_ENABLED = true;

    public static final String USER_SETTINGS_LOCK_SCREEN_CONTENT
            = SettingState.DEFAULT_ON.getTypeId();
    /**
     * The policy default is the string form of PasswordPolicy.UNKNOWN, not the enum constant
     * itself.
     */
    public static final String USER_SETTINGS_KEY_PASSWORD_POLICY
            = PasswordPolicy.UNKNOWN.getPolicyString();
    public static final long USER_KEY_VERSION = 1L;
    public static final long USER_KEY_CREATION_TIME = 0L;
    public static final boolean USER_NEEDS_TO_CONVERT_KEY_PAIR = false;
    public static final boolean USER_NEEDS_TO_GENERATE_KEYPAIR = false;
    public static final boolean USER_NEEDS_TO_DECRYPT_PRIVATE_KEY = false;

    public static final long COMPANY_ID = -1;
    public static final String COMPANY_SETTINGS_DEVICE_ENCRYPTION = SettingState.DEFAULT_ON.getTypeId();
    public static final String COMPANY_SETTINGS_SEND_LOCATION = SettingState.DEFAULT_OFF.getTypeId();
    public static final String COMPANY_SETTINGS_PIN_ENABLED = SettingState.DEFAULT_OFF.getTypeId();
    public static final String COMPANY_SETTINGS_CENSOR_PUSH = SettingState.DEFAULT_ON.getTypeId();
    public static final boolean COMPANY_SETTINGS_CAN_CHANGE_PASSWORD = true;
    public static final boolean COMPANY_SETTINGS_CAN_CHANGE_EMAIL = true;
    public static final boolean COMPANY_SETTINGS_CAN_DELETE_ACCOUNT = false;
    public static final boolean COMPANY_SETTINGS_FILE_IMPORT = true;
    public static final boolean COMPANY_SETTINGS_FILE_EXPORT = true;
    public static final boolean COMPANY_SETTINGS_SHARE_LINKS = true;
    public static final boolean COMPANY_SETTINGS_ENCRYPTION = true;
    public static final int COMPANY_SETTINGS_MAX_PIN_DELAY = -1;
    public static final int COMPANY_SETTINGS_CLIENT_COUNT = -1;
    public static final boolean COMPANY_SETTINGS_ALLOW_UNENCRYPTED_CHANNELS = true;


    public static final boolean COMPANY_IS_ADMIN = false;
    public static final boolean COMPANY_IS_MEMBER = false;
    public static final long COMPANY_QUOTA = 0;
    public static final long COMPANY_USER_COUNT = 0;
    public static final int COMPANY_MAX_USERS = 0;
    public static final long COMPANY_MANAGER = -1;
    public static final boolean COMPANY_ONLINE_PAYMENT = false;
    public static final boolean COMPANY_FREEMIUM = false;

    public static final boolean ACCOUNT_SEND_EMAIL_NOTIFICATIONS = true;
    public static final boolean ACCOUNT_SHOW_ONLINE_STATUS = true;
    public static final boolean ACCOUNT_SHOW_READ_STATUS = true;

    public static final boolean LOGIN_USING_PROXY = false;
    public static final boolean LOGIN_PROXY_AUTODETECT_ENABLED = false;
    public static final boolean LOGIN_PROXY_AUTH_REQUIRED = false;
    public static final boolean LOGIN_USING_ADVANCED_URL_SETTINGS = false;
    public static final int LOGIN_PROXY_PORT = 0;
    /**
     * The cert store version and its minimum both default to 3L.
     */
    public static final long LOGIN_CERTSTORE_VERSION = 3L;
    public static final long LOGIN_CERTSTORE_MIN_VERSION = 3L;
    /**
     * Base host without a scheme; the API prefix followed by it gives "api.messenger.example", the
     * same text as LOGIN_ADVANCED_API_URL, and the push prefix followed by it likewise matches
     * LOGIN_ADVANCED_PUSH_URL.
     */
    public static final String LOGIN_BASE_SERVER_URL = "messenger.example";
    public static final String LOGIN_BASE_API_PREFIX = "api.";
    public static final String LOGIN_BASE_PUSH_PREFIX = "push.";
    public static final String LOGIN_BASE_PUSH_PATH = "";
    public static final String LOGIN_ADVANCED_API_URL = "api.messenger.example";
    public static final String LOGIN_ADVANCED_PUSH_URL = "push.messenger.example";
    /**
     * Aliases the advanced API URL, so editing that constant also changes this one.
     */
    public static final String LOGIN_SERVER_URL = LOGIN_ADVANCED_API_URL;
    /**
     * The three proxy defaults are null, so code that falls back to them has to cope with a
     * missing host, user name and password.
     */
    public static final String LOGIN_PROXY_HOST = null;
    public static final String LOGIN_PROXY_USERNAME = null;
    public static final String LOGIN_PROXY_PASSWORD = null;
    public static final boolean PRIVACY_FINGERPRINT_ENABLED = true;
    public static final boolean PRIVACY_AUTO_ANSWER_KEY_REQUESTS = false;
    public static final int PRIVACY_PIN_DELAY = -1;
    public static final boolean PRIVACY_PIN_ENABLED = false;
    public static final boolean PRIVACY_SEND_LOCATION = false;
    public static final boolean UI_SEARCH_HIGHLIGHT_FOUND_MESSAGE = true;
    /**
     * Stored as the enum's int id: FIRST_NAME has id 0, so this default is 0, and
     * NameSortType.findByKey(0) maps it back to FIRST_NAME; the sort order below works the same
     * way with SortOrder.UP, also 0.
     */
    public static final int UI_SORT_NAME_TYPE = NameSortType.FIRST_NAME.getTypeId();
    public static final int UI_SORT_NAME_ORDER = SortOrder.UP.getTypeId();
    public static final boolean UI_BADGE_CHAT_HIDE_MUTED = false;
    public static final int UI_BADGE_CHAT_SOURCE = ChatBadgeMode.SECTION.getTypeId();
    public static final boolean UI_BADGE_OVERVIEW_HIDE_MUTED = false;
    public static final int DATA_AUTO_UPDATE_FILES_TIME_WIFI = 300;  //5 mins
    public static final int DATA_AUTO_UPDATE_FILES_TIME_CELLULAR = 1800;  //30 mins
    public static final long TIME_STORAGE_DEFAULT_TIME = 0;
    public static final boolean SOCKET_SERVICE_SETTING_IS_USING_SERVICE = false;

    public static final int NOTIFICATION_PUSH_VERSION = 1;
    public static final boolean NOTIFICATION_PUSH_REGISTERED = false;
    public static final boolean NOTIFICATION_PUSH_ENABLED = true;
    public static final boolean NOTIFICATION_PUSH_CENSORED = false;
    public static final boolean NOTIFICATION_WAS_PUSH_INFO_SHOWN = false;
    /**
     * Each media type has one WIFI flag and one CELLULAR flag; all WIFI flags are true and all
     * CELLULAR flags are false.
     */
    public static final boolean MEDIA_SETTINGS_WIFI_IMAGES = true;
    public static final boolean MEDIA_SETTINGS_WIFI_VIDEOS = true;
    public static final boolean MEDIA_SETTINGS_WIFI_DOCUMENTS = true;
    public static final boolean MEDIA_SETTINGS_WIFI_AUDIO = true;
    public static final boolean MEDIA_SETTINGS_CELLULAR_IMAGES = false;
    public static final boolean MEDIA_SETTINGS_CELLULAR_VIDEOS = false;
    public static final boolean MEDIA_SETTINGS_CELLULAR_DOCUMENTS = false;
    public static final boolean MEDIA_SETTINGS_CELLULAR_AUDIO = false;

    /**
     * Both connection kinds default to the int id of ImageSize.MEDIUM, read when Defaults
     * initializes.
     */
    public static final int DATA_IMAGE_SIZE_WIFI = de.weldetia.stashcat.model.settings.ImageSize.MEDIUM.getTypeId();
    public static final int DATA_IMAGE_SIZE_CELLULAR = de.weldetia.stashcat.model.settings.ImageSize.MEDIUM.getTypeId();

    /**
     * No gallery or cloud list is stored by default, so both of these are null.
     */
    public static final String FILES_GALLERY_LISTS = null;
    public static final String FILES_CLOUD_LIST = null;




}
