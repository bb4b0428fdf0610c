package de.weldetia.stashcat_api;

import de.weldetia.stashcat_api.endpoints.ApiClient;

import g.H;
import g.T;
import g.f_2;

/**
 * Process-wide connection settings held in static fields; credentials default to empty strings
 * until configured.
 */
public abstract class ApiConfig {
    private static String apiHost = "api.stashcat.com";
    private static String pushHost = "push.stashcat.com";
    private static String clientId = "";
    private static String accessToken = "";
    private static String userKey = "";
    private static String deviceId = "";

    private static H apiClient;
    private static H pushClient;

    public static void configure(String apiHost, String pushHost, String clientId, String accessToken, String userKey, String deviceId) {
        ApiConfig.apiHost = apiHost;
        ApiConfig.pushHost = pushHost;
        ApiConfig.clientId = clientId;
        ApiConfig.accessToken = accessToken;
        ApiConfig.userKey = userKey;
        ApiConfig.deviceId = deviceId;
        // Must run after the fields are assigned so the client instance is built with the new
        // hosts.
        ApiClient.initInstance(apiHost, pushHost);
    }

    public static void setAccessToken(String token) {
        ApiConfig.accessToken = token;
    }

    public static void setUserKey(String key) {
        ApiConfig.userKey = key;
    }

    public static H getApiClient() {
        // Lazily creates a default client on first use, so callers never receive null.
        if (apiClient == null) {
            apiClient = new H();
        }

        return apiClient;
    }

    public static void setApiClient(H client) {
        // Each check runs before the field changes, so a rejected client leaves the previous one
        // in place.
        d.a.b.b_2.a((f_2.Factory) client);
        d.a.b.b_2.a((T.Factory) client);
        apiClient = client;
        ApiClient instance = ApiClient.getInstance();
        // Open socket connections are refreshed to pick up the new client; skipped when no
        // ApiClient instance exists yet.
        if (instance != null) {
            instance.refreshSocket();
        }
    }

    public static H getPushClient() {
        if (pushClient == null) {
            pushClient = new H();
        }

        return pushClient;
    }

    public static void setPushClient(H client) {
        pushClient = client;
    }

    public static void setClientId(String token) {
        clientId = token;
    }

    public static String getApiHost() {
        return apiHost;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getUserKey() {
        return userKey;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * True for any non-empty token, including a stale one; validity is not checked here.
     */
    public static boolean hasAccessToken() {
        return !accessToken.isEmpty();
    }
}
