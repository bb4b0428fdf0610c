package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class ChannelPageParams extends RequestParams {

    private final long channelId;
    private final int limit;
    private final int offset;
    private final String searchTerm;

    /**
     * Constructs parameters for fetching users of a channel page.
     *
     * @param channelId Id of the channel.
     * @param limit     Limit of returned users.
     * @param offset    Offset for paging.
     */
    public ChannelPageParams(long channelId, int limit, int offset) {
        this.channelId = channelId;
        this.limit = limit;
        this.offset = offset;
        // Always empty with this constructor, but still sent under "searchTerm".
        this.searchTerm = "";
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        params.put("channel_id", "" + this.channelId);
        // Limit and offset are sent as given; no range checks are made.
        params.put("limit", "" + this.limit);
        params.put("offset", "" + this.offset);
        params.put("searchTerm", this.searchTerm);
        return params;
    }
}
