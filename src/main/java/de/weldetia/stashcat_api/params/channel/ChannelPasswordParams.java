package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * The class describes the parameters for the process of setting
 * the password of a channel.
 */
public class ChannelPasswordParams extends RequestParams {

    /**
     * Channel id
     */
    private final long channelId;

    /**
     * Channel password.
     */
    private final String password;

    /**
     * Constructor of the class.
     *
     * @param channelId Channel id.
     * @param password  Channel password.
     */
    public ChannelPasswordParams(long channelId, String password) {
        this.channelId = channelId;
        this.password = password;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> param = super.toParams();
        param.put("channel_id", channelId + "");
        // A null password is put into the map as null, unlike ChannelOptionalPasswordParams.
        param.put("password", password);
        return param;
    }
}
