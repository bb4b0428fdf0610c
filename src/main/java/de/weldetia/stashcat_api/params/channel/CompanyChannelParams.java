package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Parameter für eine Channel-Abfrage.
 */
public class CompanyChannelParams extends RequestParams {

    /**
     * ID des Unternehmens; -1, wenn nicht gesetzt.
     * Company ID; -1 if unset.
     */
    private final long companyId;
    /**
     * ID des Channels
     * Channel ID
     */
    private final long channelId;

    /**
     * Parameterconstructor der Klasse zum Setzen des Channels.
     *
     * @param companyId ID des Unternehmens
     *                  Company ID
     * @param channelId ID des Channels
     *                  Channel ID
     */
    public CompanyChannelParams(long companyId, long channelId) {
        this.companyId = companyId;
        this.channelId = channelId;
    }

    public CompanyChannelParams(long channelId) {
        // -1 marks the company as unset, so toParams leaves out "company".
        this.companyId = -1;
        this.channelId = channelId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        // A real company id of -1 could not be sent, as it is the unset marker.
        if (companyId != -1) {
            params.put("company", companyId + "");
        }
        params.put("channel_id", channelId + "");
        return params;
    }
}
