/*
 * Converts content type strings into constants through a lookup table built when the enum loads.
 */
package de.weldetia.stashcat_api.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum ContentType {
	/**
	 * NONE is keyed by the empty string, so findByKey("") returns NONE rather than UNKNOWN.
	 */
	NONE(""),
	LOCATION("location"),
	AUDIO("audio"),
	VIDEO("video"),
	TEXT("text"),
	UNKNOWN("unknown");

    private static final Map<String, ContentType> map = new HashMap<>();
    static {
        for (ContentType type : ContentType.values()) {
            map.put(type.getText(), type);
        }
    }

    private String text;

    ContentType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Any other unmatched key, including null, returns UNKNOWN without logging.
     */
    public static ContentType findByKey(String type) {
        ContentType ret = map.get(type);
        if (ret == null) {
            ret = UNKNOWN;
        }
        return ret;
    }
}
