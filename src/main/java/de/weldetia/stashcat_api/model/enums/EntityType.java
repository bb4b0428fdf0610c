/*
 * Maps entity strings such as "channel" to constants; ScopeType.findByMessageType reuses these
 * strings to pick a scope.
 */
package de.weldetia.stashcat_api.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum EntityType {
    NONE("none"),
    Channel("channel"),
    Conversation("conversation"),
    Notification("notification"),
    USER("user");

    private static final Map<String, EntityType> map = new HashMap<>();
    static {
        for (EntityType type : EntityType.values()) {
            map.put(type.getText(), type);
        }
    }

    private String text;

    EntityType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Matching is exact and case-sensitive; an unknown string, "Channel" or null returns null
     * rather than a fallback constant.
     */
    public static EntityType findByKey(String type) {
        return map.get(type);
    }
}
