package de.weldetia.stashcat_api.error.model;

import de.weldetia.stashcat_api.error.models.ApiStatus;

import org.json.JSONObject;

/**
 * The "status" object of an upload response; read like {@link ApiStatus}.
 */
public class ResponseStatus extends ApiStatus {

    /**
     * Same three fields with the same "" defaults as ApiStatus.
     */
    public ResponseStatus(JSONObject json) {
        super(json);
    }
}
