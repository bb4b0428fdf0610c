/*
 * Wraps one conversation id and adds it as "conversation_id" to the base parameters when the
 * request is serialized.
 */
package de.weldetia.stashcat_api.request.conversation;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class ConversationDetailsRequest extends RequestParams {

    private long conversationId;

    public ConversationDetailsRequest(long conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        // The id is written as decimal text, e.g. 42 becomes "42".
        ret.put("conversation_id", "" + conversationId);
        return ret;
    }

}
