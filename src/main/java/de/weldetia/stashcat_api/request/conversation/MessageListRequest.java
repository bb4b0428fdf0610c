/*
 * Describes a page of messages from a conversation or a channel. Setters adjust paging, time
 * bounds and preview before toParams turns the state into parameters, and the kind decides both
 * the "source" value and which id key carries targetId.
 */
package de.weldetia.stashcat_api.request.conversation;

import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Date;
import java.util.Map;

public class MessageListRequest extends RequestParams {

    private int limit = 100;
    private int offset = 0;
    private Date timestamp;
    private Date beforeTimestamp = null;
    private boolean preview = false;
    private String searchTerm;
    private EntityType kind;
    private long targetId;

    public MessageListRequest(EntityType kind, long targetId) {
        timestamp = null;
        this.kind = kind;
        this.targetId = targetId;
    }

    public EntityType getKind() {
        return kind;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setBeforeTimestamp(Date beforeTimestamp) {
        this.beforeTimestamp = beforeTimestamp;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        // kind must be non-null, since its text is read here and it drives the switch below.
        ret.put("source", kind.getText());

        switch (kind) {
            case Conversation:
                ret.put("conversation_id", "" + targetId);
                break;
            case Channel:
                ret.put("channel_id", "" + targetId);
                break;
            // Any other kind sends only "source" and no id key.
            default:
                break;
        }

        // Times are converted from milliseconds to whole seconds by integer division, e.g. 1234567
        // ms becomes "1234"; when unset the key is still sent, with an empty value.
        if (timestamp != null)
            ret.put("timestamp", "" + (timestamp.getTime() / 1000));
        else
            ret.put("timestamp", "");
        // Same seconds conversion and empty-value fallback for the upper time bound.
        if (beforeTimestamp != null)
            ret.put("before_timestamp", "" + (beforeTimestamp.getTime() / 1000));
        else
            ret.put("before_timestamp", "");
        // Preview is always sent, as "1" or "0", rather than omitted.
        ret.put("preview", preview ? "1" : "0");
        ret.put("limit", "" + limit);
        ret.put("offset", "" + offset);
        return ret;
    }

}
