/*
 * Builds paged search parameters within one group and exposes offset and limit through the
 * SplitRequestData interface of SplitRequestManager.
 */
package de.weldetia.stashcat_api.request.group;

import de.weldetia.stashcat_api.utils.SplitRequestManager;
import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class GroupSearchRequest extends RequestParams implements SplitRequestManager.SplitRequestData {

    private final long groupId;
    private int limit;
    private long offset;
    private String search;

    public GroupSearchRequest(long groupId, int limit, long offset) {
        this(groupId, limit, offset, "");
    }

    public GroupSearchRequest(long groupId, int limit, long offset, String search) {
        this.groupId = groupId;
        this.limit = limit;
        this.offset = offset;
        this.search = search;
    }

    @Override
    public GroupSearchRequest getPagination() {
        return new GroupSearchRequest(groupId, limit, offset, search);
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = super.toParams();
        map.put("group_id", Long.toString(groupId));
        // A value of -1 leaves limit or offset out of the request.
        if (limit != -1) {
            map.put("limit", Integer.toString(limit));
        }
        if (offset != -1) {
            map.put("offset", Long.toString(offset));
        }
        // Blank or whitespace-only terms are omitted, but a real term is sent untrimmed, e.g. " ab
        // " stays " ab "; search must not be null.
        if (!search.trim().isEmpty()) {
            map.put("search", search);
        }
        return map;
    }
}
