package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Parameter mit einem Channel und einem optionalen Passwort.
 */
public class ChannelOptionalPasswordParams extends RequestParams {

    /**
     * ID des Channels
     * Channel-ID
     */
    private final long channelId;

    /**
     * Passwort (O)
     * Password
     */
    private final String password;

    /**
     * Parameterconstructor der Klasse zum Setzen des Channels.
     *
     * @param channelId ID des Channels
     *                  Channel-ID
     * @param password  Passwort (O)
     *                  Password
     */
    public ChannelOptionalPasswordParams(long channelId, String password) {
        this.channelId = channelId;
        this.password = password;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        // Null leaves the password out; an empty string is still sent.
        if (this.password != null) {
            params.put("password", this.password);
        }
        params.put("channel_id", this.channelId + "");
        return params;
    }
}
