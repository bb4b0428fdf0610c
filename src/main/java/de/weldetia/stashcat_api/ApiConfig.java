/*
 * Holds process-wide API settings and the shared OkHttp clients in static fields, so every caller
 * reads the same hosts, credentials and connections. configure stores all settings first, then
 * starts the ApiClient singleton with the two hosts. Both clients are created on first get unless
 * one was set earlier. Replacing the API client also points socket.io at it and rebuilds any
 * existing ApiClient socket, so new settings such as certificate pins reach the live connection
 * too.
 */
package de.weldetia.stashcat_api;

import de.weldetia.stashcat_api.endpoints.ApiClient;

import okhttp3.OkHttpClient;
import okhttp3.WebSocket;
import okhttp3.Call;

public abstract class ApiConfig {
    private static String apiHost = "api.stashcat.com";
    private static String pushHost = "push.stashcat.com";
    /**
     * Credentials default to empty strings, so getters and hasAccessToken work before configure is
     * called.
     */
    private static String clientId = "";
    private static String accessToken = "";
    private static String userKey = "";
    private static String deviceId = "";

    private static OkHttpClient apiClient;
    private static OkHttpClient pushClient;

    public static void configure(String apiHost, String pushHost, String clientId, String accessToken, String userKey, String deviceId) {
        ApiConfig.apiHost = apiHost;
        ApiConfig.pushHost = pushHost;
        ApiConfig.clientId = clientId;
        ApiConfig.accessToken = accessToken;
        ApiConfig.userKey = userKey;
        ApiConfig.deviceId = deviceId;
        // The fields are assigned before this call, so ApiClient can read them while it starts.
        ApiClient.initInstance(apiHost, pushHost);
    }

    public static void setAccessToken(String token) {
        ApiConfig.accessToken = token;
    }

    public static void setUserKey(String key) {
        ApiConfig.userKey = key;
    }

    public static OkHttpClient getApiClient() {
        if (apiClient == null) {
            apiClient = new OkHttpClient();
        }

        return apiClient;
    }

    public static void setApiClient(OkHttpClient client) {
        // OkHttpClient implements both Call.Factory and WebSocket.Factory, so socket.io
        // connections opened later use this client's settings.
        io.socket.client.IO.setDefaultOkHttpCallFactory((Call.Factory) client);
        io.socket.client.IO.setDefaultOkHttpWebSocketFactory((WebSocket.Factory) client);
        apiClient = client;
        // When getInstance returns null, no socket exists yet and there is nothing to rebuild.
        ApiClient instance = ApiClient.getInstance();
        if (instance != null) {
            instance.refreshSocket();
        }
    }

    public static OkHttpClient getPushClient() {
        if (pushClient == null) {
            pushClient = new OkHttpClient();
        }

        return pushClient;
    }

    /**
     * Unlike setApiClient, this only swaps the stored client and rebuilds no connection.
     */
    public static void setPushClient(OkHttpClient client) {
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
     * True for any non-empty token; with the default empty string it is false.
     */
    public static boolean hasAccessToken() {
        return !accessToken.isEmpty();
    }
}
