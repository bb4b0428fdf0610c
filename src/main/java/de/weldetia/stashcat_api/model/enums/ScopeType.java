/*
 * Maps scope strings to constants and converts an EntityType to the scope with the same string.
 * Both go through a table built when the enum loads and fall back to UNKNOWN with a debug log.
 */
package de.weldetia.stashcat_api.model.enums;

import java.util.HashMap;
import java.util.Map;

import de.jalvirio.stashcat.stashlog.StashLogger;

public enum ScopeType {
	Personal("personal"),
	NONE("none"),
    UNKNOWN("unknown"),
    PROFILE("profile"),
	COMPANY("company"),
	CHANNEL("channel"),
	CONVERSATION("conversation");

    private static final String TAG = PermissionLevel.class.getSimpleName();

    private static final Map<String, ScopeType> map = new HashMap<>();
    static {
        for (ScopeType type : ScopeType.values()) {
            map.put(type.getText(), type);
        }
    }

    private String text;

	ScopeType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

	public static ScopeType findByKey(String type) {
		ScopeType ret = map.get(type);
		if (ret == null) {
			ret = UNKNOWN;
			StashLogger.debug(TAG, "No enum-type was found for type: %s", type);
		}
		return ret;
	}

	/**
	 * Matches on EntityType text: Channel gives CHANNEL, Conversation gives CONVERSATION and NONE
	 * gives NONE, while Notification and USER give UNKNOWN. A null argument throws
	 * NullPointerException.
	 */
	public static ScopeType findByMessageType(EntityType type) {
		ScopeType ret = map.get(type.getText());
		if (ret == null) {
			ret = UNKNOWN;
			StashLogger.debug(TAG, "No enum-type was found for type: %s", type.toString());
		}
		return ret;
	}
}
