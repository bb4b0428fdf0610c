/*
 * Wraps a server response that matches no known error, keeping its JSON text and the code 25565.
 */
package de.weldetia.stashcat_api.error.types;

import de.weldetia.stashcat_api.error.ApiError;
import org.json.JSONObject;

public class UnknownErrorException extends ApiError {
	public UnknownErrorException(String url, JSONObject b) {
		super("Unkown error","An unknown error occured", url, b.toString(), ErrorCode.UNKNOWN_ERROR.getValue());
	}
}
