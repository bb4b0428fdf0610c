/*
 * Adds a tag to a message or removes one, each through its own tag endpoint enqueued on the shared
 * TaskManager. Each success lambda builds a Message from the response's message object and hands
 * it to the matching listener. When the response has no message object, neither that listener nor
 * the error listener is called.
 */
package de.weldetia.stashcat_api.endpoints;

import de.weldetia.stashcat_api.params.tags.TagRequest;
import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.messages.Message;

public class TagApi
{
    private final TaskManager client;
    private final String baseUrl;

    protected TagApi(TaskManager apiClient, String url)
    {
        client = apiClient;

        if (url == null || url.isEmpty())
        {
            throw new IllegalStateException("API: URL wurde nicht gesetzt.");
        }
        baseUrl = url;
    }

    public void addTag(TagRequest params, final AddListener listener, final ApiRequestTask.OnErrorListener errorListener)
    {
        // Same flow as removeTag apart from the path. The listener receives a new Message built
        // from the response, not an object taken from the request.
        client.enqueue(baseUrl + "/tags/addToMessage", params, new ApiRequestTask.listenerModel((apiResponse) -> {
            ServerJsonObject draftJson = apiResponse.optJSONObject("message");

            if (draftJson != null)
            {

                Message draft = new Message(draftJson);
                listener.onMessage(draft);

            }
        }, errorListener));
    }

    public interface AddListener
    {
        void onMessage(Message message);
    }

    public void removeTag(TagRequest params, final RemoveListener listener, final ApiRequestTask.OnErrorListener errorListener)
    {
        client.enqueue(baseUrl + "/tags/removeFromMessage", params, new ApiRequestTask.listenerModel((apiResponse) -> {
            ServerJsonObject draftJson = apiResponse.optJSONObject("message");

            if (draftJson != null)
            {

                Message draft = new Message(draftJson);
                listener.onMessage(draft);

            }
        }, errorListener));
    }

    public interface RemoveListener
    {
        void onMessage(Message message);
    }
}
