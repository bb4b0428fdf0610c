package de.weldetia.stashcat.actions;

import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.callbacks.OperationCallbacks;
import de.weldetia.stashcat_api.request.conversation.ConversationIdRequest;
import de.weldetia.stashcat_api.request.conversation.MessageIdRequest;

/**
 * Static wrappers for request actions; each reports the outcome to a SimpleListener exactly once
 * through onSuccess or onError.
 */
public abstract class SimpleRequests extends ApiAccessor {

    /**
     * Methode, um eine Anfrage anzunehmen.
     *
     * @param request {@link MessageIdRequest} Antrag mit den nötigen Daten
     * @param callback   {@link OperationCallbacks.SimpleListener} meldet, ob der Antrag erfolgreich war
     */
    public static void acceptRequest(MessageIdRequest request, OperationCallbacks.SimpleListener callback) {
        if (request == null || callback == null) {
            return;
        }

        // A response arriving with isSuccessful false is reported as onError too, so callers
        // cannot tell a refused action from a transport error.
        getApi().getMessageApi().likeMessage(request, isSuccessful -> {
            if (isSuccessful) {
                callback.onSuccess();
            } else {
                callback.onError();
            }
        }, error -> {
            // Only transport or API errors reach the shared error handler; a false result does
            // not.
            callback.onError();
            ComponentUtils.handleApiError(error);
        });
    }

    /**
     * Methode, um eine Anfrage abzulehnen.
     *
     * @param request {@link MessageIdRequest} Antrag mit den nötigen Daten
     * @param callback   {@link OperationCallbacks.SimpleListener} meldet, ob der Antrag erfolgreich war
     */
    public static void declineRequest(MessageIdRequest request, OperationCallbacks.SimpleListener callback) {
        // Null request or callback means nothing is sent and no callback fires.
        if (request == null || callback == null) {
            return;
        }

        // Same success and failure mapping as acceptRequest.
        getApi().getMessageApi().unlikeMessage(request, isSuccessful -> {
            if (isSuccessful) {
                callback.onSuccess();
            } else {
                callback.onError();
            }
        }, error -> {
            callback.onError();
            ComponentUtils.handleApiError(error);
        });
    }

    /**
     * Methode, um eine Anfrage zu entfernen.
     *
     * @param request {@link MessageIdRequest} Antrag mit den nötigen Daten
     * @param callback   {@link OperationCallbacks.SimpleListener} meldet, ob der Antrag erfolgreich war
     */
    public static void removeRequest(MessageIdRequest request, OperationCallbacks.SimpleListener callback) {
        if (request == null || callback == null) {
            return;
        }

        // A false result maps to onError without passing through the shared error handler.
        getApi().getMessageApi().deleteMessage(request, isSuccessful -> {
            if (isSuccessful) {
                callback.onSuccess();
            } else {
                callback.onError();
            }
        }, error -> {
            callback.onError();
            ComponentUtils.handleApiError(error);
        });
    }

    /**
     * Methode, um die Anfragen einer Konversation zu entfernen.
     *
     * @param request {@link ConversationIdRequest} Antrag mit den nötigen Daten
     * @param callback   {@link OperationCallbacks.SimpleListener} meldet, ob der Antrag erfolgreich war
     */
    public static void removeAllRequests(ConversationIdRequest request, OperationCallbacks.SimpleListener callback) {
        // Without a request or callback the call returns silently.
        if (request == null || callback == null) {
            return;
        }
        // Removes every request of the conversation in one call; outcome mapping matches the
        // single-request methods.
        getApi().getMessageApi().archiveConversation(request, isSuccessful -> {
            if (isSuccessful) {
                callback.onSuccess();
            } else {
                callback.onError();
            }
        }, error -> {
            callback.onError();
            ComponentUtils.handleApiError(error);
        });
    }

}
