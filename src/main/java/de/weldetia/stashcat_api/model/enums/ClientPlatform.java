/*
 * Enumerates client platforms plus an UNKNOWN constant, with no string keys.
 */
package de.weldetia.stashcat_api.model.enums;

public enum ClientPlatform {
	ANDROID,
	IOS,
	BLACKBERRY,
	WEB,
	WINDOWS_DESKTOP,
	MAC_DESKTOP,
	UNKNOWN
}
