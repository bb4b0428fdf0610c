package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Contains information for use with an advanced channel search.
 */
public class ChannelSearchParams extends RequestParams {

    /**
     * Search parameter
     */
    private final String search;
    /**
     * ID of a channel
     */
    private final long channelId;
    /**
     * Amount of returned results
     */
    private final long limit;
    /**
     * Offset to retrieve the next sets of items.
     */
    private final long offset;

    /**
     * Constructor for preloading the search.
     *
     * @param search    Search parameter.
     * @param channelId ID of a channel.
     * @param limit     Amount of returned results.
     * @param offset    Offset to retrieve the next sets of items.
     */
    public ChannelSearchParams(String search, long channelId, long limit, long offset) {
        this.search = search;
        this.channelId = channelId;
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        // Numbers are sent as decimal strings, e.g. limit 20 and offset 40 ask for the third page
        // of 20.
        params.put("channel_id", channelId + "");
        // The search text is passed unchanged; null is put as null.
        params.put("search", search);
        params.put("limit", limit + "");
        params.put("offset", offset + "");
        return params;
    }
}
