/*
 * Sends the per-user keys of one channel or conversation. The EntityType decides whether the id
 * goes out as "channel_id" or "conversation_id". The ChannelKey list is turned into a JSON array
 * of each key's toJson result. That array is rebuilt on every toParams call and stored in
 * usersJson before it is added as "users".
 */
package de.weldetia.stashcat_api.keys;

import de.weldetia.stashcat_api.model.channel.ChannelKey;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.params.RequestParams;
import de.jalvirio.stashcat.stashlog.StashLogger;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public class ChatUsersParams extends RequestParams {
    private final EntityType type;
    private final long id;
    private final ArrayList<ChannelKey> users;
    private String usersJson;

    /**
     * Without a key list, toParams logs an error and sends "users" as an empty string.
     */
    public ChatUsersParams(EntityType type, long id) {
        this.id = id;
        this.type = type;
        this.users = null;
        this.usersJson = null;
    }

    public ChatUsersParams(EntityType type, long id, ArrayList<ChannelKey> userSecrets) {
        this.id = id;
        this.type = type;
        this.users = userSecrets;
        this.usersJson = null;
    }

    public EntityType getType() {
        return type;
    }

    private String buildUsersJson() {

        if (this.users != null) {
            JSONArray array = new JSONArray();
            // The array follows the list order; a null result from toJson is logged but still
            // added.
            for (ChannelKey key : this.users) {
                final JSONObject j = key.toJson();
                if (j == null) {
                    StashLogger.error(ChatUsersParams.class.getSimpleName(), "JSONObject UserKeyPair = null!");
                }
                array.put(j);
            }

            return array.toString();
        } else {
            StashLogger.error(ChatUsersParams.class.getSimpleName(), "userSecrets = null");
            return "";
        }
    }

    @Override
    public Map<String, String> toParams() {
        usersJson = buildUsersJson();
        Map<String, String> ret = super.toParams();
        // Any type other than Channel is treated as a conversation.
        ret.put(type == EntityType.Channel ? "channel_id" : "conversation_id", id + "");
        ret.put("users", usersJson);
        return ret;
    }
}
