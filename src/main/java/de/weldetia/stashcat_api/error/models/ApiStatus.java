package de.weldetia.stashcat_api.error.models;

import org.json.JSONObject;

/**
 * The "status" object of a server response: value is OK, FAILED or ERROR, short_message the
 * error code and message the readable text. Missing fields read as "".
 */
public class ApiStatus {
    private final String status;
    private final String code;
    private final String message;

    /**
     * json must not be null; optString with a fallback keeps absent fields from throwing.
     */
    public ApiStatus(JSONObject json) {
        // The getters never return null, so callers can compare without a null check.
        status = json.optString("value", "");
        code = json.optString("short_message", "");
        message = json.optString("message", "");
    }

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
