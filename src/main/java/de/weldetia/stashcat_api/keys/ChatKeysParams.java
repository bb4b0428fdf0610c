/*
 * Builds one JSON object holding chat keys for channels and for conversations. Each map becomes a
 * nested object keyed by the chat id as text. The constructor does all the work, and toParams then
 * sends the whole object, serialized, as the single "keys" field.
 */
package de.weldetia.stashcat_api.keys;

import de.weldetia.stashcat_api.params.RequestParams;
import de.jalvirio.stashcat.stashlog.StashLogger;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class ChatKeysParams extends RequestParams {


    private JSONObject keys = new JSONObject();


    /**
     * Both maps must be non-null, since each is iterated.
     */
    public ChatKeysParams(final Map<Long, String> channels, final Map<Long, String> conversations) {
        JSONObject jsonChannels = new JSONObject();
        JSONObject jsonConversations = new JSONObject();
        putKeys(jsonChannels, channels);
        putKeys(jsonConversations, conversations);
        try {
            keys.put("channels", jsonChannels);
            keys.put("conversations", jsonConversations);
        } catch (JSONException e) {
            StashLogger.error("SetAllChatKeysData", "SetAllChatKeysData", e);
        }
    }

    /**
     * Each entry is put on its own, so a failed put is logged and the loop goes on with the next
     * one; a Long key 15 becomes the property "15".
     */
    private void putKeys(JSONObject destinationJsonObject, Map<Long, String> sourceMap) {
        for (Map.Entry<Long, String> entry : sourceMap.entrySet()) {
            try {
                // The cast selects the put overload that takes an Object.
                destinationJsonObject.put(entry.getKey().toString(), (Object) entry.getValue());
            } catch (JSONException e) {
                StashLogger.error("SetAllChatKeysData", "fillJsonObject", e);
            }
        }
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        params.put("keys", keys.toString());
        return params;
    }
}
