package de.weldetia.stashcat_api.endpoints;

import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.utils.ServerJsonArray;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.params.notifications.InviteRequest;
import de.weldetia.stashcat_api.params.notifications.NotificationRequest;
import de.weldetia.stashcat_api.params.notifications.PagedRequest;
import de.weldetia.stashcat_api.model.notfication.Notification;

import java.util.ArrayList;

/**
 * Client for the notification and invite endpoints; all of them run on the shared TaskManager.
 */
public class NotificationApi {
    private final TaskManager client;
    private final String baseUrl;

    /**
     * Rejects a null or empty URL, as the other endpoint classes do.
     */
    protected NotificationApi(TaskManager client, String url) {
        this.client = client;
        if (url == null || url.isEmpty())
            throw new IllegalStateException("API: URL wurde nicht gesetzt.");
        this.baseUrl = url;
    }

    /**
     * Get notifications for a user
     *
     * @param params   The parameters for requesting the notification list
     * @param listener The listener to handle the responses
     */
    public void getNotifications(PagedRequest params, NotiListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/notifications/get", params, new ApiRequestTask.listenerModel(response -> {
            ArrayList<Notification> notifications = new ArrayList<>();
            ServerJsonArray NOTIFICATIONS = response.optJSONArray("notifications");
            // If "notifications" is missing, listener is not called at all, whereas an empty array
            // yields an empty list.
            if (NOTIFICATIONS != null) {
                notifications.ensureCapacity(NOTIFICATIONS.length());

                for (int i = 0; i < NOTIFICATIONS.length(); i++) {
                    ServerJsonObject obj = NOTIFICATIONS.optJSONObject(i);
                    // Null entries are dropped, so the result may be shorter than the array.
                    if (obj != null) {
                        notifications.add(new Notification(obj));
                    }
                }
                listener.onResult(notifications);
            }
        }, errorListener));
    }

    /**
     * Accept a invite
     *
     * @param params   The parameters for accepting the invite
     * @param listener The listener to handle the responses
     */
    public void acceptInvite(InviteRequest params, InviteDecisionListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/invite/accept", params, new ApiRequestTask.listenerModel(response -> {
            // A missing "success" reads as false.
            listener.onResult(response.optBoolean("success"));
        }, errorListener));
    }

    /**
     * Decline a invite
     *
     * @param params   The parameters for declining the invite
     * @param listener The listener to handle the responses
     */
    public void declineInvite(InviteRequest params, InviteDecisionListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/invite/decline", params, new ApiRequestTask.listenerModel(response -> {
            listener.onResult(response.optBoolean("success"));
        }, errorListener));
    }

    /**
     * Deletes a specific notification
     *
     * @param params   The parameter for deleting the notification
     * @param listener The listener to handle the responses
     */
    public void deleteNotification(NotificationRequest params, InviteDecisionListener listener, ApiRequestTask.OnErrorListener errorListener) {
        // Reuses InviteDecisionListener for deletion, which reports only the success flag.
        client.enqueue(baseUrl + "/notifications/delete", params, new ApiRequestTask.listenerModel(response -> {
            listener.onResult(response.optBoolean("success"));
        }, errorListener));
    }

    public interface NotiListener {
        void onResult(ArrayList<Notification> notifications);
    }

    public interface InviteDecisionListener {
        void onResult(boolean success);
    }
}
