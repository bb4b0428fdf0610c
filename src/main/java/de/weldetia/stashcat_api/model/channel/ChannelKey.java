/*
 * Holds a channel id and its key with newlines stripped, and turns the pair into a JSON object.
 * The id is written as a string, and the key is added only when it is non-empty.
 */
package de.weldetia.stashcat_api.model.channel;

import android.util.Log;

import de.weldetia.stashcat_api.keys.ChatUsersParams;
import de.jalvirio.stashcat.stashlog.StashLogger;

public class ChannelKey {
    private long id;
    private String key;

    public ChannelKey(long id, String key) {
        this.id = id;
        // Every newline is removed, so a key such as "ab\ncd" is stored and sent as "abcd".
        this.key = key.replace("\n", "");

    }

    public long getId() {
        return this.id;
    }

    public String getKey() {
        return this.key;
    }

    public org.json.JSONObject toJson() {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            // Concatenating with an empty string sends the id as text, so id 42 becomes "42"
            // rather than a number.
            jsonObject.put("id", (Object) ("" + this.id));
            if (!this.key.isEmpty()) {
                String key = getKey();
                if (!key.isEmpty()) {
                    jsonObject.put("key", (Object) key);
                }
            }

            return jsonObject;
        } catch (org.json.JSONException e) {
            StashLogger.error(ChatUsersParams.class.getSimpleName(), Log.getStackTraceString(e));
        }
        // Reached only after put threw a JSONException and it was logged, so callers get null
        // rather than a partial object.
        return null;
    }
}
