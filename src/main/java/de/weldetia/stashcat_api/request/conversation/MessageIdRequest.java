/*
 * Carries one message id and adds it to the base parameters as "message_id" in decimal form.
 */
package de.weldetia.stashcat_api.request.conversation;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class MessageIdRequest extends RequestParams {

    /**
     * Final, so a request always targets the id it was built with.
     */
    private final long messageId;

    public MessageIdRequest(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        ret.put("message_id", "" + messageId);
        return ret;
    }
}
