/*
 * Produces paged search parameters for one conversation; all fields are final and fixed at
 * construction, so each instance describes exactly one page.
 */
package de.weldetia.stashcat_api.request.conversation;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class ConversationSearchRequest extends RequestParams {

    private final long conversationId;
    private final int limit;
    private final int offset;
    private final String searchTerm;

    public ConversationSearchRequest(long conversationId, int limit, int offset) {
        this.conversationId = conversationId;
        this.limit = limit;
        this.offset = offset;
        // The only constructor fixes the term to the empty string, so "searchTerm" is always
        // present in the output with an empty value.
        this.searchTerm = "";
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = super.toParams();
        map.put("conversation_id", "" + conversationId);
        map.put("limit", "" + limit);
        map.put("offset", "" + offset);
        map.put("searchTerm", searchTerm);
        return map;
    }
}
