package de.weldetia.stashcat.messaging;

import android.os.AsyncTask;

import de.weldetia.stashcat.actions.SimpleRequests;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.messages.Seen;
import de.weldetia.stashcat_api.request.conversation.FileHashRequest;
import de.weldetia.stashcat_api.request.conversation.MessageIdRequest;
import de.weldetia.stashcat_api.params.tags.TagRequest;
import de.weldetia.stashcat_api.tasks.ApiRequestTask;

import java.util.ArrayList;

/**
 * Diese Klasse kümmert sich um Nachrichtenbezogene Aktionen
 */
public class MessageManager {

    public interface MessageListener {
        void onMessage(final Message message);
    }

    /**
     * Für die Interaktion mit dem StashcatAPI
     */
    private ApiClient client = ApiClient.getInstance();
    /**
     * Für die Interaktion mit der Datenbank
     */
    de.weldetia.stashcat.chat.MessageManager messageCache = de.weldetia.stashcat.chat.MessageManager.INSTANCE;

    /**
     * Bestätigt eine Nachricht.
     *
     * @param message Die Nachricht
     * @param listener ein optionaler Listener der bei Erfolg die aktuelle Daten der Nachricht erhält
     */
    public void confirmMessage(final Message message, final MessageListener listener) {
        MessageIdRequest idRequest = new MessageIdRequest(message.getId());

        SimpleRequests.acceptRequest(idRequest, new MessageAddCallback(this ,message, listener));
    }

    /**
     * Lehnt eine Nachricht ab.
     *
     * @param message Die Nachricht
     * @param listener ein optionaler Listener der bei Erfolg die aktuelle Daten der Nachricht erhält
     */
    public void rejectMessage(final Message message, final MessageListener listener) {
        MessageIdRequest idRequest = new MessageIdRequest(message.getId());

        SimpleRequests.declineRequest(idRequest, new MessageRemoveCallback(this, message, listener));
    }

    /**
     * Widerruft eine Nachricht.
     *
     * @param message Die Nachricht
     * @param listener ein optionaler Listener der bei Erfolg die aktuelle Daten der Nachricht erhält
     */
    public void revokeMessage(final Message message, final MessageListener listener) {
        MessageIdRequest idRequest = new MessageIdRequest(message.getId());

        SimpleRequests.removeRequest(idRequest, new MessageUpdateCallback(this, message, listener));
    }

    /**
     * Aktualisiert eine Nachricht.<br>
     *
     * Tauscht die Daten bei erfolg in der Datenbank aus.
     *
     * @param message Die Nachricht
     * @param listener ein optionaler Listener der bei Erfolg die aktuelle Daten der Nachricht erhält
     */
    public void refreshMessage(final Message message, final MessageListener listener) {
        // Same request shape as syncMessage; only the endpoint (add versus remove) differs.
        TagRequest tagRequest = new TagRequest(message.getId(), 2L);

        client.getTagApi().addTag(tagRequest, new MessageAddMergeListener(this, listener), ComponentUtils::handleApiError);
    }

    /**
     * Synchronisiert eine Nachricht.<br>
     *
     * Tauscht die zurückgegebenen Daten in der Datenbank aus und übergibt sie bei Erfolg den Listener
     *
     * @param message Die Nachricht
     * @param listener ein optionaler Listener der bei Erfolg die aktuelle Daten der Nachricht erhält
     */
    public void syncMessage(final Message message, final MessageListener listener) {
        TagRequest tagRequest = new TagRequest(message.getId(), 2L);

        client.getTagApi().removeTag(tagRequest, removedMessage -> {
            // Same merge, cache and notify order as MessageAddMergeListener.onMessage, kept inline
            // here.
            Message myMsg = de.weldetia.stashcat.chat.MessageManager.INSTANCE.getMessageFromDB(removedMessage.getId());
            if (myMsg != null) {
                removedMessage.mergeSeen(myMsg);
            }
            this.messageCache.updateMessage(removedMessage);
            if (listener != null) {
                listener.onMessage(removedMessage);
            }
        }, ComponentUtils::handleApiError);
    }

    /**
     * Ruft eine Nachricht erneut ab und tauscht diese in der Datenbank aus.
     *
     * Siehe {@link #fetchMessage(String, MessageListener, ApiRequestTask.OnErrorListener)} für weitere Details.
     *
     * @param message Die Nachricht
     * @param listener ein optionaler Listener der bei Erfolg die aktuelle Daten der Nachricht erhält
     */
    public void resendMessage(final Message message, final MessageListener listener) {
        // Uses the hash, not the id; a message without a hash is silently skipped, and API errors
        // go to the default handler.
        fetchMessage(message.getHash(), listener, null);
    }

    /**
     * Ruft eine Nachricht über deren Hash ab und tauscht diese in der Datenbank aus.
     *
     * Sieht außerdem nach, ob eine Nachricht bereits in der Datenbank existiert. Wenn ja werden die Daten dieser mit den neuen zusammengeführt.
     *
     * @param hash der Hash der Nachricht
     * @param listener ein optionaler Listener der bei Erfolg die aktuelle Daten der Nachricht erhält
     * @param errorListener ein optionaler Listener der bei Fehlschlag aufgerufen wird
     */
    public void fetchMessage(final String hash, final MessageListener listener, final ApiRequestTask.OnErrorListener errorListener) {
        // Without a hash there is nothing to request; no listener is called.
        if(hash == null) {
            return;
        }
        ApiClient api = ApiProvider.getApi();
        FileHashRequest hashRequest = new FileHashRequest(hash);

        // The response is processed on a background pool because it does database writes and
        // decryption.
        api.getMessageApi().getMessageByHash(hashRequest, (message, user) -> AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            UserDataManager.INSTANCE.updateUser(user);
            // Decrypt before storing, so the cache holds readable text.
            messageCache.decryptIfNeeded(message, true);
            // Forces the kind to "message" regardless of what the server returned.
            message.setKind("message");

            // Locally known seen data is merged in before the insert so it is not overwritten.
            Message myMsg = de.weldetia.stashcat.chat.MessageManager.INSTANCE.getMessageFromDB(message.getId());
            if (myMsg != null) {
                message.mergeSeen(myMsg);
            }

            messageCache.insertMessage(message);

            // The seen list is repaired after the insert, so the stored copy keeps the unrepaired
            // list while the listener gets the repaired one.
            ArrayList<Seen> seenList = message.getSeenList();
            UserDataManager.INSTANCE.repairSeenList(seenList);
            message.setSeenList(seenList);

            // The listener runs on the background thread, not the UI thread.
            if (listener != null) {
                listener.onMessage(message);
            }
        }), errorListener != null ? errorListener : ComponentUtils::handleApiError);
    }
}
