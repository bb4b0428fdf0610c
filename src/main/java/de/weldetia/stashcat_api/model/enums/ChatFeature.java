/*
 * Converts feature strings such as "managed-channels" into constants and back, through a lookup
 * table filled when the enum loads.
 */
package de.weldetia.stashcat_api.model.enums;

import java.util.HashMap;
import java.util.Map;

import de.jalvirio.stashcat.stashlog.StashLogger;

public enum ChatFeature {
	CALENDAR("calendar"),
	SURVEY("survey"),
	MANAGED_CHANNELS("managed-channels"),
	THREADS("threads"),
	BROADCASTS("broadcasts"),
	SYNC("sync"),
	UNKNOWN("unknown");

	/**
	 * The log tag is taken from Permission, not from this enum.
	 */
	private static final String TAG = Permission.class.getSimpleName();

	private static final Map<String, ChatFeature> map = new HashMap<>();
	static {
		for (ChatFeature type : ChatFeature.values()) {
			map.put(type.getFeatureString(), type);
		}
	}

	private String feature;

	ChatFeature(String name){
		feature = name;
	}

	/**
	 * Unlisted keys, including null, which a HashMap lookup accepts, yield UNKNOWN and a debug
	 * log, so the result is never null.
	 */
	public static ChatFeature findByKey(String kind) {
		ChatFeature ret = map.get(kind);
		if (ret == null) {
			ret = UNKNOWN;
			StashLogger.debug(TAG, "No enum-type was found for kind: %s", kind);
		}
		return ret;
	}

	public String getFeatureString() {
		return feature;
	}
}
