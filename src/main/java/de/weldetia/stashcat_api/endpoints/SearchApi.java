/*
 * Runs a message search by queuing a request to the search path and turning the nested results
 * into Message objects tagged with the request's title. A missing results object is reported
 * through the error listener, while a missing message array just yields an empty list.
 */
package de.weldetia.stashcat_api.endpoints;

import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.utils.ServerJsonArray;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.params.history.HistoryRequest;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.messages.Message;

import java.util.ArrayList;

public class SearchApi {
    private final TaskManager client;
    private final String baseUrl;

    SearchApi(TaskManager client, String url) {
        this.client = client;
        // Same guard as the other endpoint classes: a null or empty URL fails at construction.
        if (url == null || url.isEmpty())
            throw new IllegalStateException("API: URL wurde nicht gesetzt.");
        this.baseUrl = url;
    }

    /**
     * Get messages containing specified text from conversations or channels.
     * @param params   The parameters for getting the messages
     * @param listener The listener which handles the response
     */
    public void searchMessages(HistoryRequest params, MessageListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/search/messages", params, new ApiRequestTask.listenerModel(response -> {
            ServerJsonObject resultsObject = response.optJSONObject("results");
            // Returning after the error keeps the success listener from also firing for the same
            // response.
            if (resultsObject == null) {
                errorListener.onError(ApiError.create(SearchApi.class.getSimpleName(), "resultsObject"));
                return;
            }
            ArrayList<Message> messages = new ArrayList<>();
            ServerJsonArray msgs = resultsObject.optJSONArray("messages");
            if (msgs != null) {
                messages.ensureCapacity(msgs.length());
                for (int i = 0; i < msgs.length(); i++) {
                    ServerJsonObject m = msgs.optJSONObject(i);
                    // Null or non-object entries are skipped, so the list can be shorter than the
                    // array; each message is built with params.getTitle().
                    if (m != null) {
                        messages.add(new Message(m, params.getTitle()));
                    }
                }
            }
            listener.onResult(messages);
        }, errorListener));
    }

    public interface MessageListener {
        void onResult(ArrayList<Message> messages);
    }
}
