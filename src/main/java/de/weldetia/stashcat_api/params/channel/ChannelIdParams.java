package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * The class describes the parameters for an ID.
 */
public class ChannelIdParams extends RequestParams {


    /**
     * ID des Chats
     * ID of the Chat
     */
    private final long channelId;

    /**
     * Standardconstructor der Klasse
     * Standard constructor of the class
     *
     * @param channelId ID des Chats
     */
    public ChannelIdParams(long channelId) {
        this.channelId = channelId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        // Sent as a decimal string under "channel_id".
        params.put("channel_id", channelId + "");
        return params;
    }
}
