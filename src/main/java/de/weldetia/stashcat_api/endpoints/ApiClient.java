package de.weldetia.stashcat_api.endpoints;

import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * Process-wide singleton that owns one TaskManager shared by all API wrappers, plus the push
 * socket.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ApiClient {

    private static ApiClient bootstrap;

    private final String tag = getClass().getSimpleName();

    // These URLs are static, so creating any new instance overwrites them for the old one too.
    private static String baseUrl;

    private static String basePushUrl;

    private TaskManager client;
    private AuthApi authApi;
    private CompanyApi companyApi;
    private ChannelApi channelApi;
    private UserApi userApi;
    private KeyService encryptionApi;
    private MessageApi messageApi;
    private PushApi pushApi;
    private SocketConnection socketClient;
    private NotificationApi notificationApi;
    private TagApi tagApi;
    private SearchApi searchApi;
    private RegisterApi registerApi;
    private FileApi fileApi;
    private AccountApi accountApi;
    private ApiHolder sessionApi;
    private GroupService groupService;
    private ApiBase syncApi;

    private boolean enabled = true;

    protected ApiClient(String endpoint, String pushEndpoint) {
        baseUrl = "https://" + endpoint;
        basePushUrl = "https://" + pushEndpoint;
        StashLogger.debug(tag, "BaseURL: " + baseUrl);
        StashLogger.debug(tag, "BasePushURL: " + basePushUrl);
        initApis(baseUrl, basePushUrl);
    }

    /**
     * Initialisiert die APIs und den Socket.
     *
     * @param baseUrl     Endpoint der API.
     * @param basePushUrl Endpoint des Sockets.
     */
    private void initApis(String baseUrl, String basePushUrl) {
        // A new TaskManager per instance; disconnect cancels only the requests queued on this one.
        client = new TaskManager();

        authApi = new AuthApi(client, baseUrl);

        companyApi = new CompanyApi(client, baseUrl);

        channelApi = new ChannelApi(client, baseUrl);

        userApi = new UserApi(client, baseUrl);

        encryptionApi = new KeyService(client, baseUrl);

        messageApi = new MessageApi(client, baseUrl);

        pushApi = new PushApi(client, baseUrl);

        fileApi = new FileApi(client, baseUrl);

        accountApi = new AccountApi(client, baseUrl);

        notificationApi = new NotificationApi(client, baseUrl);

        tagApi = new TagApi(client, baseUrl);

        searchApi = new SearchApi(client, baseUrl);

        registerApi = new RegisterApi(client, baseUrl);
        // ApiHolder receives only the task manager, not the URL.
        sessionApi = new ApiHolder(client);
        groupService = new GroupService(client, baseUrl);
        syncApi = new ApiBase(client, baseUrl);

        socketClient = new SocketConnection(basePushUrl);
    }

    /**
     * Bricht alle Requests ab.
     */
    public void disconnect() {
        client.cancelAll();
    }

    /**
     * Registriert einen Callback für Session-Fehler.
     *
     * @param callback der Callback für die Session-Fehler
     */
    public static void setSessionErrorCallback(TaskManager.SessionErrorCallback callback) {
        TaskManager.setSessionErrorCallback(callback);
    }

    /**
     * Erstellt ein neues Singleton, indem man URLS übergibt.
     *
     * @param newEndpoint     API-Endpoint
     * @param newPushEndpoint Socket-Endpoint
     * @return ApiClient
     */
    public static ApiClient initInstance(String newEndpoint, String newPushEndpoint) {
        // Gespeicherte URLs tragen das Protokoll-Präfix
        if (bootstrap == null ||
                (!("https://" + newEndpoint).equalsIgnoreCase(baseUrl)
                        || !("https://" + newPushEndpoint).equalsIgnoreCase(basePushUrl))) {
            ApiClient old = bootstrap;
            // The new instance is set before the old socket is closed, and creating it has already
            // replaced the static URLs.
            bootstrap = new ApiClient(newEndpoint, newPushEndpoint);
            if (old != null) {
                // Only the old socket is disconnected; its queued requests are not cancelled here.
                old.getSocketClient().disconnect();
            }
        }

        return bootstrap;
    }

    /**
     * Gibt das ApiClient Singleton zurück.
     *
     * @return ApiClient
     */
    public static ApiClient getInstance() {
        // Returns null until initInstance has been called.
        return bootstrap;
    }

    /**
     * Gibt die CompanyApi zurück.
     */
    public CompanyApi getCompanyApi() {
        return companyApi;
    }

    /**
     * Gibt die ChannelApi zurück.
     */
    public ChannelApi getChannelApi() {
        return channelApi;
    }

    /**
     * Gibt den KeyService zurück.
     */
    public KeyService getEncryptionApi() {
        return encryptionApi;
    }

    /**
     * Gibt die AuthApi zurück.
     */
    public AuthApi getAuthApi() {
        return authApi;
    }

    /**
     * Gibt die UserApi zurück.
     */
    public UserApi getUserApi() {
        return userApi;
    }

    /**
     * Gibt die MessageApi zurück.
     */
    public MessageApi getMessageApi() {
        return messageApi;
    }

    /**
     * Gibt die PushApi zurück.
     */
    public PushApi getPushApi() {
        return pushApi;
    }

    /**
     * Gibt die SocketConnection zurück.
     *
     * @return SocketConnection
     */
    public SocketConnection getSocketClient() {
        return socketClient;
    }

    /**
     * Verbindet nach getrennter Verbindung neu
     */
    public void refreshSocket() {
        StashLogger.debug(tag, "refreshing socket...");
        // Without a socket there is nothing to reconnect, so this returns quietly.
        if (socketClient == null) {
            StashLogger.debug(tag, "socket was null");
            return;
        }
        StashLogger.debug(tag, "socket status [ %s ]", socketClient.getStatus());
        socketClient.reconnect();
    }

    /**
     * Gibt die FileApi zurück.
     */
    public FileApi getFileApi() {
        return fileApi;
    }

    /**
     * Gibt die AccountApi zurück.
     */
    public AccountApi getAccountApi() {
        return accountApi;
    }

    /**
     * Gibt die NotificationApi zurück.
     */
    public NotificationApi getNotificationApi() {
        return notificationApi;
    }

    /**
     * Gibt die TagApi zurück.
     */
    public TagApi getTagApi() {
        return tagApi;
    }

    /**
     * Gibt die SearchApi zurück.
     */
    public SearchApi getSearchApi() {
        return searchApi;
    }

    /**
     * Gibt die RegisterApi zurück.
     */
    public RegisterApi getRegisterApi() {
        return registerApi;
    }

    /**
     * Gibt den GroupService zurück.
     */
    public GroupService getGroupService() {
        return groupService;
    }

}
