package de.weldetia.stashcat_api.params.tags;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Request with a message id and a tag id
 */
public class TagRequest extends RequestParams {
    /** The id of the message */
    private final long messageId;
    /** The id of the tag */
    private final long tagId;


    /**
     * Request pairing a message id with a tag id; both are sent as decimal strings.
     */
    public TagRequest(long messageId, long tagId) {
        super();
        this.messageId = messageId;
        this.tagId = tagId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = super.toParams();
        map.put("message_id", "" + messageId);
        map.put("tag_id", "" + tagId);
        return map;
    }
}
