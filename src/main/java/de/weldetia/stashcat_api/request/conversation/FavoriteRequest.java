/*
 * Sets or clears the favorite flag on either a channel or a conversation, using -1 to mark an id
 * that is not given.
 */
package de.weldetia.stashcat_api.request.conversation;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class FavoriteRequest extends RequestParams {

    private long channelId;
    private long conversationId;
    private boolean favorite;

    public FavoriteRequest(long channelId, long conversationId, boolean favorite) {
        this.channelId = channelId;
        this.conversationId = conversationId;
        this.favorite = favorite;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        // The channel id wins when both ids are set: with (5, 9, true) only channel_id=5 and
        // favorite=1 are sent, and with both ids at -1 no id key is added.
        if (channelId != -1) {
            ret.put("channel_id", String.valueOf(channelId));
        } else if (conversationId != -1) {
            ret.put("conversation_id", String.valueOf(conversationId));
        }
        ret.put("favorite", favorite ? "1" : "0");
        return ret;
    }
}
