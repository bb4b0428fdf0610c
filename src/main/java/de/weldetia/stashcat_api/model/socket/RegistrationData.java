/*
 * Captures the client id, user key and access token from ApiConfig once, when the object is built.
 * It then serialises them into a JSON object under the hidden_id, device_id and client_key keys.
 */
package de.weldetia.stashcat_api.model.socket;

import de.weldetia.stashcat_api.ApiConfig;
import de.jalvirio.stashcat.stashlog.StashLogger;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationData {

	private final String hiddenId;
	private final String deviceId;
	private final String clientKey;

	@SuppressWarnings("FieldCanBeLocal")
	public RegistrationData() {
		hiddenId = ApiConfig.getClientId();
		deviceId = ApiConfig.getUserKey();
		clientKey = ApiConfig.getAccessToken();
	}

	public JSONObject toJson2() {
		JSONObject object = new JSONObject();
		try {
			// The Object cast selects the put(String, Object) overload, and with org.json a null
			// value drops the key instead of writing it.
			object.put("hidden_id", (Object) hiddenId);
			object.put("device_id", (Object) deviceId);
			object.put("client_key", (Object) clientKey);
		} catch (JSONException e) {
			StashLogger.error("RegistData", "toJson()", e);
		}
		return object;
	}
}
