/*
 * Maps message kind strings to constants and sorts kinds into two groups: action kinds such as
 * joins, renames and calls, and message kinds that carry content or a deletion. Unknown strings
 * fall back to UNKNOWN, which belongs to neither group.
 */
package de.weldetia.stashcat_api.model.enums;

import java.util.HashMap;
import java.util.Map;

import de.jalvirio.stashcat.stashlog.StashLogger;

public enum MessageKind {
	UNKNOWN("unknown"),
	
	DELETED("deleted"),
	JOINED("joined"),
	LEFT("left"),
	ENCRYPTED("encrypted"),
	KEY_RESET("key_resetted"),
	NEW_SECRET_GENERATED("new_secret_generated"),
	CHAT_RENAMED("renamed"),
	MESSAGE("message"),
	CALL_START("call_start"),
	CALL_STARTED("call_ended"),

	MESSAGE_TEXT_CUSTOM("#message_text_only"),
	MESSAGE_FILE_CUSTOM("#message_file_only"),
	LOCATION_CUSTOM("##LOCATION");


private static final String TAG = PermissionLevel.class.getSimpleName();

private static final Map<String, MessageKind> map = new HashMap<>();
	static {
		for (MessageKind type : MessageKind.values()) {
			map.put(type.getKindString(), type);
		}
	}

	private String kind;

	MessageKind(String kind) {
		this.kind = kind;
	}

	public String getKindString() {
		return kind;
	}

	/**
	 * Unmatched keys, including null, return UNKNOWN and emit a debug log.
	 */
	public static MessageKind findByKey(String msgKind) {
        MessageKind ret = map.get(msgKind);
        if (ret == null) {
            ret = UNKNOWN;
            StashLogger.debug(TAG, "No enum-type was found for kind: %s", msgKind);
        }
        return ret;
	}

	/**
	 * Returns true for the eight kinds listed; UNKNOWN, MESSAGE and the other kinds return false,
	 * and a null argument throws NullPointerException at the switch.
	 */
	public static boolean isActionKind(MessageKind pKind) {
		switch (pKind) {
			case JOINED:
			case LEFT:
			case ENCRYPTED:
			case KEY_RESET:
			case NEW_SECRET_GENERATED:
			case CHAT_RENAMED:
			case CALL_START:
			case CALL_STARTED:
				return true;
		}
		return false;
	}


	/**
	 * No kind belongs to both groups; JOINED, for example, is an action kind and returns false
	 * here.
	 */
	public static boolean isMessageKind(MessageKind pKind) {
		switch (pKind) {
			case LOCATION_CUSTOM:
			case DELETED:
			case MESSAGE:
			case MESSAGE_FILE_CUSTOM:
			case MESSAGE_TEXT_CUSTOM:
				return true;
		}
		return false;
	}
}
