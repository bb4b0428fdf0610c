/*
 * Maps setting state strings to constants and reduces each state to on or off through isEnabled.
 */
package de.weldetia.stashcat_api.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum SettingState {
	DEFAULT_OFF("default_off"),
	DEFAULT_ON("default_on"),
	REQUIRED("required"),
	OFF("off");

	private static final Map<String, SettingState> map = new HashMap<>();

	static {
		for (SettingState type : SettingState.values()) {
			map.put(type.getTypeId(), type);
		}
	}

	private String typeId;

	SettingState(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeId() {
		return typeId;
	}

	/**
	 * Null or unknown strings return null, since there is no fallback constant.
	 */
	public static SettingState findByKey(String type) {
		return map.get(type);
	}

	/**
	 * Only DEFAULT_ON and REQUIRED count as enabled; DEFAULT_OFF and OFF return false.
	 */
	public boolean isEnabled() {
		switch (this) {
			case DEFAULT_ON:
			case REQUIRED:
				return true;
		}
		return false;
	}
}
