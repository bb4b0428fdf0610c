/*
 * Maps channel type strings to constants through a table filled once when the enum loads, and
 * flags for each type whether its channel can be encrypted; only CLOSED is flagged.
 */
package de.weldetia.stashcat_api.model.enums;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

import de.jalvirio.stashcat.stashlog.StashLogger;

@Keep
public enum ChannelType {

	PUBLIC("public", false),
	CLOSED("closed", true),
	PASSWORD("password", false),
	COMPANY("company", false),
	UNSET("unset", false),
	UNKNOWN("unknown", false);

	private static final Map<String, ChannelType> map = new HashMap<>();

	static {
		for (ChannelType type : ChannelType.values()) {
			map.put(type.getTypeString(), type);
		}
	}

	private final String typeString;
	private final boolean canBeEncrypted;

	ChannelType(String typeString, boolean canBeEncrypted) {
		this.typeString = typeString;
		this.canBeEncrypted = canBeEncrypted;
	}

	public String getTypeString() {
		return typeString;
	}

	public boolean canBeEncrypted() {
		return canBeEncrypted;
	}

	/**
	 * Null or empty input returns UNSET, as does "unset" itself; any other unlisted string, such
	 * as "Public", returns UNKNOWN and logs a warning.
	 */
	public static ChannelType findByKey(String type) {
		if (type == null || type.isEmpty()) return UNSET;
		ChannelType ret = map.get(type);
		if (ret == null) {
			ret = UNKNOWN;
			StashLogger.warn(ChannelType.class.getSimpleName(), "No enum-type was found for type: %s", type);
		}
		return ret;
	}
}
