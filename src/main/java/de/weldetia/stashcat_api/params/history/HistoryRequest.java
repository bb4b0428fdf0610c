package de.weldetia.stashcat_api.params.history;

import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Date;
import java.util.Map;

/**
 * Request for the history of one entity between a start and end time.
 */
public class HistoryRequest extends RequestParams {
    /** The type of the entity the history is requested for */
    private EntityType type;
    /** The id of the entity the history is requested for */
    private long id;
    /** Start of the requested time range */
    private final Date startTime;
    /** End of the requested time range */
    private final Date endTime;
    /** The title of the history */
    private String title;

    public HistoryRequest(Date startTime, Date endTime, long id, EntityType type) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.id = id;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = super.toParams();
        // Channels use channel_id, every other non-null type uses conversation_id; with a null
        // type no id is sent.
        if (type != null) {
            map.put(type == EntityType.Channel ? "channel_id" : "conversation_id", "" + id);
        }
        // Both dates are required; a null start or end time throws here. Times go out as epoch
        // milliseconds.
        map.put("start_time", "" + startTime.getTime());
        map.put("end_time", "" + endTime.getTime());
        return map;
    }
}
