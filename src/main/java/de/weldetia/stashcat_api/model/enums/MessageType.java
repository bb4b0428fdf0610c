/*
 * Maps message type strings to constants through a table built when the enum loads, falling back
 * to UNKNOWN for strings it does not know.
 */
package de.weldetia.stashcat_api.model.enums;

import java.util.HashMap;
import java.util.Map;

import de.jalvirio.stashcat.stashlog.StashLogger;

public enum MessageType {

	INVITE("invite"),
	MESSAGE("message"),
	CHANNEL("channel"),
	SYSTEM("system"),
	MARKER_OPEN("marker_open"),
	MARKER_HISTORY("marker_history"),
	MARKER_CLEAR("marker_clear"),
	KEY_REQUEST("key_request"),
	NEW_DEVICE("new_device"),
	EVENT_INVITE("event_invite"),
	MEMBERSHIP_REQUEST("membership_request"),
	/**
	 * Keyed by the empty string, so findByKey("") returns UNKNOWN straight from the table and logs
	 * no warning.
	 */
	UNKNOWN(""),
	PLACEHOLDER_LOAD_MORE("placeholder");

	private static final String TAG = MessageType.class.getSimpleName();

	private static final Map<String, MessageType> map = new HashMap<>();
	static {
		for (MessageType type : MessageType.values()) {
			map.put(type.getType(), type);
		}
	}

	private String type;

	MessageType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * Null or any unlisted string yields UNKNOWN and logs a warning.
	 */
	public static MessageType findByKey(String msgType) {
		MessageType ret = map.get(msgType);
		if (ret == null) {
			ret = UNKNOWN;
			StashLogger.warn(TAG, "No enum-type was found for type: %s", msgType);
		}
		return ret;
	}
}
