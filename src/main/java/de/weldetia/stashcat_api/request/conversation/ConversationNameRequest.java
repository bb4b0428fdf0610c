/*
 * Pairs a conversation id with a new name and emits both as request parameters on top of the base
 * set.
 */
package de.weldetia.stashcat_api.request.conversation;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class ConversationNameRequest extends RequestParams {
    private long conversationId;
    private String name;

    public ConversationNameRequest(long conversationId, String name) {
        this.conversationId = conversationId;
        this.name = name;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        ret.put("conversation_id", "" + conversationId);
        // The name is put in exactly as passed, with no trimming or empty check.
        ret.put("name", name);
        return ret;
    }
}
