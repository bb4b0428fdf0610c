package de.weldetia.stashcat_api.model.socket;

import de.weldetia.stashcat_api.ApiConfig;
import de.jalvirio.stashcat.stashlog.StashLogger;
import i.c.b_2;
import i.c.d_2;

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

	/**
	 * A failure while putting a field is logged and the object is still returned, so it may lack
	 * later fields.
	 */
	public d_2 toJson2() {
		d_2 object = new d_2();
		try {
			object.a("hidden_id", (Object) hiddenId);
			object.a("device_id", (Object) deviceId);
			object.a("client_key", (Object) clientKey);
		} catch (b_2 e) {
			StashLogger.error("RegistData", "toJson()", e);
		}
		return object;
	}
}
