package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Parameter für eine Channel-Abfrage.
 */
public class ChannelLookupParams extends RequestParams {


    /**
     * ID des Channels.
     * ID of the channel.
     */
    private final long channelId;

    /**
     * Parameterkonstruktor der Klasse zum Suchen des Channels.
     * Parameter constructor of the class to search the channel.
     *
     * @param channelId  ID des Channels
     *                   ID of the channel.
     */
    public ChannelLookupParams(long channelId) {
        this.channelId = channelId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        // Only the channel id is added to the base client key and device id.
        params.put("channel_id", channelId + "");
        return params;
    }
}
