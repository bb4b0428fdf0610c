/*
 * Sends one user's key for a channel or conversation, with the user id and key read from a
 * ChannelKey at construction. When the key is empty, toParams returns a new empty map, without
 * even the base parameters. Otherwise it adds the user id, the scope type, the scope id and the
 * key.
 */
package de.weldetia.stashcat_api.keys;

import de.weldetia.stashcat_api.model.channel.ChannelKey;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.params.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class UserKeyParams extends RequestParams {
    private final EntityType type;
    private final long id;
    private final long userId;
    private final String key;

    /**
     * channelKey must be non-null; its id and key are read once, here.
     */
    public UserKeyParams(EntityType type, long id, ChannelKey channelKey) {
        this.id = id;
        this.type = type;
        this.userId = channelKey.getId();
        this.key = channelKey.getKey();
    }

    @Override
    public Map<String, String> toParams() {
        // A null key would throw here.
        if (key.equals("")) {
            return new HashMap<>();
        }
        Map<String, String> ret = super.toParams();
        ret.put("user_id", userId + "");
        ret.put("type", type.getText());
        ret.put("type_id", id + "");
        ret.put("key", key);
        return ret;
    }
}
