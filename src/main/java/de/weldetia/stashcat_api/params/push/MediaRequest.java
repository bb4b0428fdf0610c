/*
 * Builds parameters that name a piece of content by entity type and id, with an optional duration.
 * toParams writes the type's text form, the content id and, only when the duration is positive,
 * the duration.
 */
package de.weldetia.stashcat_api.params.push;

import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class MediaRequest extends RequestParams {
    private EntityType type;
    private long contentId;
    private int duration;

    public MediaRequest(EntityType type, long contentId, int duration) {
        this.type = type;
        this.contentId = contentId;
        this.duration = duration;
    }

    public MediaRequest(EntityType type, long contentId) {
        this.type = type;
        this.contentId = contentId;
        // -1 marks that no duration was given. toParams drops every value of 0 or less, so an
        // explicit 0 passed to the other constructor is also left out.
        this.duration = -1;
    }

    /**
     * @return A {@link Map} of all parameters for the request.
     */
    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = super.toParams();
        // type must not be null here, because getText is called on it without a check.
        map.put("type", type.getText());
        map.put("content_id", "" + contentId);
        if (duration > 0) {
            map.put("duration", "" + duration);
        }
        return map;
    }
}
