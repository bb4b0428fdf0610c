package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Parameter um einen Channel auszuwählen
 * Parameter to select a channel
 */
public class ChannelSelectParams extends RequestParams {

    /**
     * ID des Channels
     * Channel-ID
     */
    private final long channelId;

    /**
     * Parameterconstructor der Klasse zum Setzen des Channels.
     *
     * @param channelId   ID des Channels
     *                    Channel ID
     */
    public ChannelSelectParams(long channelId) {
        this.channelId = channelId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        // Only "channel_id" is added to the base fields.
        params.put("channel_id", this.channelId + "");
        return params;
    }
}
