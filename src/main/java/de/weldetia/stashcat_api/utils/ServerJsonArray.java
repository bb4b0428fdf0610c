package de.weldetia.stashcat_api.utils;

import de.jalvirio.stashcat.stashlog.StashLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerJsonArray extends JSONArray {


	public ServerJsonArray() {
		super();
	}

	public ServerJsonArray(final String input) throws JSONException {
		super(input);
	}

	@Override
	public String optString(final int i, final String def) {
		// A JSON null yields "" regardless of def.
		if (isNull(i)) return ""; // null values always return ""
		return super.optString(i, def);
	}

	/**
	 * Parses the boolean via {@link #getBoolean(int)}, which also accepts "0" and "1".
	 *
	 * @param i the index
	 * @param def returned if the value can not be parsed
	 * @return the parsed boolean or def
	 */
	@Override
	public boolean optBoolean(final int i, final boolean def) {
		try {
			return getBoolean(i);
		} catch (Exception e) {
			return def;
		}
	}

	@Override
	public boolean getBoolean(final int i) throws JSONException {

		try {
			return super.getBoolean(i);
		} catch (Exception e) {
			// Server sends booleans as "1" or "0" at times; these are accepted when the base
			// parser rejects them.
			switch (optString(i, "")) {
				case "1":
					return true;
				case "0":
					return false;
				default:
					break;
			}
			// Any other value rethrows the base parser's exception.
			throw e;
		}
	}

	@Override
	public String getString(final int i) throws JSONException {
		if (isNull(i)) return ""; // null values always return ""
		return super.getString(i);
	}


	/**
	 * Makes a {@link ServerJsonObject} from the object at the index
	 *
	 * @param i the index
	 * @return the corresponding {@link ServerJsonObject}, or null
	 */
	@Override
	public ServerJsonObject optJSONObject(final int i) {
		JSONObject jo = super.optJSONObject(i);
		if (jo == null) return null;
		try {
			// Round-trips through text to get a ServerJsonObject, so the result is a separate copy
			// and edits do not reach this array.
			return new ServerJsonObject(jo.toString());
		} catch (Exception e) {
			// A conversion failure is logged and reported as null, the same as a missing object.
			StashLogger.warn(ServerJsonArray.class.getSimpleName(), "failed To create ServerJsonObject: ", e);
		}
		return null;
	}

	/**
	 * Makes a {@link ServerJsonObject} from the object at the index
	 *
	 * @param i the index
	 * @return the corresponding {@link ServerJsonObject}
	 */
	@Override
	public ServerJsonObject getJSONObject(final int i) throws JSONException {
		JSONObject jo = super.getJSONObject(i);
		if (jo == null) return null;
		try {
			return new ServerJsonObject(jo.toString());
		} catch (Exception e) {
			final String msg = "failed To create ServerJsonObject: ";
			StashLogger.warn(ServerJsonArray.class.getSimpleName(), msg, e);
			throw new JSONException(msg + e.getMessage());
		}
	}
}
