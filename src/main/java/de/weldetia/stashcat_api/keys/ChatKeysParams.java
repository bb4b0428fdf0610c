package de.weldetia.stashcat_api.keys;

import de.weldetia.stashcat_api.params.RequestParams;
import de.jalvirio.stashcat.stashlog.StashLogger;
import i.c.b_2;
import i.c.d_2;

import java.util.Map;

/**
 * Parameters bundling channel and conversation keys into one JSON object under "keys".
 */
public class ChatKeysParams extends RequestParams {


    private d_2 keys = new d_2();


    /**
     * Both maps must be non-null; an empty map yields an empty JSON object.
     */
    public ChatKeysParams(final Map<Long, String> channels, final Map<Long, String> conversations) {
        d_2 jsonChannels = new d_2();
        d_2 jsonConversations = new d_2();
        putKeys(jsonChannels, channels);
        putKeys(jsonConversations, conversations);
        try {
            // If either put fails, only the error is logged and the object may lack that section.
            keys.a("channels", jsonChannels);
            keys.a("conversations", jsonConversations);
        } catch (b_2 e) {
            StashLogger.error("SetAllChatKeysData", "SetAllChatKeysData", e);
        }
    }

    private void putKeys(d_2 destinationJsonObject, Map<Long, String> sourceMap) {
        for (Map.Entry<Long, String> entry : sourceMap.entrySet()) {
            try {
                // Long ids become string keys because JSON object keys are strings; a failing
                // entry is skipped and the rest continue.
                destinationJsonObject.a(entry.getKey().toString(), (Object) entry.getValue());
            } catch (b_2 e) {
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
