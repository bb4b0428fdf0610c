/*
 * Maps permission level strings to constants through a table built when the enum loads, keeping
 * absent values (UNSET) apart from unrecognised ones (UNKNOWN).
 */
package de.weldetia.stashcat_api.model.enums;

import java.util.HashMap;
import java.util.Map;

import de.jalvirio.stashcat.stashlog.StashLogger;

public enum PermissionLevel {
	ALL("all"),
	SELECTED("selected"),
	MANAGER("manager"),
	UNKNOWN("unknown"),
	UNSET("unset");

	private static final String TAG = PermissionLevel.class.getSimpleName();

	private static final Map<String, PermissionLevel> map = new HashMap<>();

	static {
		for (PermissionLevel type : PermissionLevel.values()) {
			map.put(type.getType(), type);
		}
	}

	private String type;

	PermissionLevel(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * Null or empty input logs at info level and returns UNSET before the table is consulted; any
	 * other unlisted string, such as "admin", returns UNKNOWN with a warning.
	 */
	public static PermissionLevel findByKey(String permission) {
		if (permission == null || permission.isEmpty()){
			StashLogger.info(TAG, "permission is empty/unset");
			return UNSET;
		}
		PermissionLevel ret = map.get(permission);
		if (ret == null) {
			ret = UNKNOWN;
			StashLogger.warn(TAG, "No enum-type was found for type: %s", permission);
		}
		return ret;
	}


}
