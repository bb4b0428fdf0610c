package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * The class describes the parameters for the process
 * of renaming a chosen channel.
 */
public class ChannelRenameParams extends RequestParams {

    /**
     * ID of the channel.
     */
    private final long channelId;

    /**
     * Name of the channel.
     */
    private final String channelName;

    /**
     * Constructor of the class.
     *
     * @param channelId   ID of the channel.
     * @param channelName Name of the channel.
     */
    public ChannelRenameParams(long channelId, String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> param = super.toParams();
        param.put("channel_id", channelId + "");
        param.put("channel_name", channelName);
        return param;
    }
}
