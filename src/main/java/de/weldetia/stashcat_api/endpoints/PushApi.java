package de.weldetia.stashcat_api.endpoints;

import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.params.push.MediaRequest;
import de.weldetia.stashcat_api.params.push.PushRegisterRequest;
import de.weldetia.stashcat_api.params.push.PushUnregisterRequest;

/**
 * Client for push registration and for muting channels, conversations and groups.
 */
public class PushApi {
    private final TaskManager client;
    private final String baseUrl;

    protected PushApi(TaskManager client, String url) {
        this.client = client;
        if (url == null || url.isEmpty())
            throw new IllegalStateException("API: URL wurde nicht gesetzt.");
        this.baseUrl = url;
    }

    /**
     * Register the push service
     * @param params The parameters for adding a push device
     * @param listener The listener which handles the response
     */
    public void addPushDevice(PushRegisterRequest params, AddListener listener, ApiRequestTask.OnErrorListener errorListener) {
        // push_id and service come back as empty strings when missing, because optString defaults
        // to "".
        client.enqueue(baseUrl + "/push/add", params, new ApiRequestTask.listenerModel(response ->
                listener.onResult(response.optBoolean("success"), response.optString("push_id"), response.optString("service")), errorListener));
    }

    /**
     * Unregisters the push service
     * @param params The parameters for revoking registration
     * @param listener The listener to handle the responses
     */
    public void revokePushDevice(PushUnregisterRequest params, RevokeListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/push/revoke", params, new ApiRequestTask.listenerModel(response ->
                listener.onResult(response.optBoolean("success")), errorListener));
    }

    /**
     * Disable notifications for a channel, conversation or group
     * @param params The parameters for disabling notifications
     * @param listener The listener to handle the responses
     */
    public void disableNotifications(MediaRequest params, MuteListener listener, ApiRequestTask.OnErrorListener errorListener) {
        // The "success" field is read as a binding id; -1 means the field was missing or not a
        // number.
        client.enqueue(baseUrl + "/push/disable_notifications", params, new ApiRequestTask.listenerModel(response ->
                listener.onResult(response.optLong("success", -1L)), errorListener));
    }

    /**
     * Enable notifications for a channel, conversation or group
     * @param params The parameters for enabling notifications
     * @param listener The listener to handle the responses
     */
    public void enableNotifications(MediaRequest params, MuteListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/push/enable_notifications", params, new ApiRequestTask.listenerModel(response ->
                listener.onResult(response.optLong("success", -1L)), errorListener));
    }

    public interface AddListener {
        void onResult(boolean success, String pushId, String service);
    }

    public interface RevokeListener {
        void onResult(boolean success);
    }

    public interface MuteListener {
        void onResult(long bindingId);
    }
}
