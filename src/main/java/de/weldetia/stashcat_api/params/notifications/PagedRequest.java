package de.weldetia.stashcat_api.params.notifications;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Date;
import java.util.Map;

/**
 * Request parameters for a paged list; actionRequired is always sent, timestamp only when set.
 */
public class PagedRequest extends RequestParams {


    /** Offset for pagination */
    private long offset;
    /** Limit the response length for pagination */
    private long limit;

    /** Filter for entries that require an action */
    private boolean actionRequired = false;

    /** Optional timestamp, only sent when set */
    private Date timestamp = null;


    public PagedRequest(long limit, long offset) {
        super();
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    public Map<String, String> toParams(){
        Map<String, String> map = super.toParams();
        map.put("actionRequired", actionRequired ? "1" : "0");
        map.put("limit", String.valueOf(limit));
        map.put("offset", String.valueOf(offset));
        // Timestamp is sent as epoch milliseconds, so a date of 1970-01-01T00:00:01Z becomes "1".
        if(timestamp != null) map.put("timestamp", String.valueOf(timestamp.getTime()));
        return map;
    }
}
