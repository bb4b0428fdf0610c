package de.weldetia.stashcat_api.params.channel;

import java.util.Map;

/**
 * Parameters for changing the key of a channel.
 */
public class ChannelKeyParams extends ChannelUserParams {

    /**
     * Neuer Key
     */
    String key = "";

    /**
     * Constructor für die Parameter.
     *
     * @param channelId ID des Channels
     *                  ID of the channel
     * @param userId    ID des Benutzers
     * @param key       Neuer Key
     *                  New key
     */
    public ChannelKeyParams(long channelId, long userId, String key) {
        super(channelId, userId);
        // Adds "key" to the channel and user id from ChannelUserParams.
        this.key = key;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> param = super.toParams();
        // Put after the base entries, so "key" is the last field added.
        param.put("key", key);
        return param;
    }
}
