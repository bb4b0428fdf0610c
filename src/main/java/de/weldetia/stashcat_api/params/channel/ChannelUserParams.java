package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Class describing the parameters for a channel-user action.
 */
public class ChannelUserParams extends RequestParams {

    /**
     * ID des Channels.
     * Chat ID.
     */
    private final long channelId;

    /**
     * Benutzer-ID
     * User ID
     */
    private final long userId;

    /**
     * Parameterconstructor der Klasse.
     *
     * @param channelId ID des Channels
     *                  Chat ID.
     * @param userId    Benutzer-ID
     *                  User ID
     */
    public ChannelUserParams(long channelId, long userId) {
        this.channelId = channelId;
        this.userId = userId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        // Both ids are sent as decimal strings via Long.toString.
        params.put("channel_id", Long.toString(this.channelId));
        params.put("user_id", Long.toString(this.userId));
        return params;
    }
}
