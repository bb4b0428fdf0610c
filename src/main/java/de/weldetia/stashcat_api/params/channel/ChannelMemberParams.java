package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * The class describes the parameters for a channel-member action.
 */
public class ChannelMemberParams extends RequestParams {

    /**
     * Benutzerid
     * User's ID
     */
    private final long userId;

    /**
     * Channelid
     * Chat ID.
     */
    private final long channelId;

    /**
     * Parameterconstructor der Klasse.
     * Parameter constructor of the class.
     *
     * @param channelId Channelid
     *                  Chat ID.
     * @param userId    Benutzerid
     *                  User's ID
     */
    public ChannelMemberParams(long channelId, long userId) {
        this.channelId = channelId;
        this.userId = userId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        // Same fields as ChannelUserParams, put in the order user first, then channel.
        params.put("user_id", userId + "");
        params.put("channel_id", channelId + "");
        return params;
    }
}
