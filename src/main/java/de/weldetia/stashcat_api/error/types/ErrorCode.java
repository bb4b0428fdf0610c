/*
 * Maps numeric error codes to named constants and back. fromInteger scans every constant and
 * returns UNKNOWN_ERROR for any unlisted value, so 7 yields UNKNOWN_ERROR.
 */
package de.weldetia.stashcat_api.error.types;

public enum ErrorCode {
	ERROR(0),
	CONNECTION_ERROR(1),
	IO_ERROR(2),
	JSON_ERROR(3),
	TIMEOUT(4),
	MULTIPART_ERROR(5),
	ACTION_CANCELED(255),
	QUOTA(25550),
	INTERNAL_NULL_POINTER(25561),
	INTERNAL_ERROR(25562),
	INVALID_SIGNATURE_ERROR(25563),
	LOGIN_NEEDED_ERROR(25564),
	UNKNOWN_ERROR(25565),
	NO_NETWORK_ERROR(25566);
	private final int errorCode;
	ErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getValue() {
		return this.errorCode;
	}

	public static ErrorCode fromInteger(int x) {
		for (final ErrorCode e : ErrorCode.values()) {
			if (e.getValue() == x) return e;
		}
		return UNKNOWN_ERROR;
	}
}
