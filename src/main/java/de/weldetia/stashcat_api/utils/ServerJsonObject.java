package de.weldetia.stashcat_api.utils;

import de.jalvirio.stashcat.stashlog.StashLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class ServerJsonObject extends JSONObject {

	public ServerJsonObject() {
		super();
	}

	public ServerJsonObject(final String input) throws JSONException {
		super(input);
	}

	@Override
	public String optString(final String i) {
		return optString(i, "");
	}

	@Override
	public String optString(final String key, final String def) {
		// Unlike ServerJsonArray.optString, a JSON null returns def here, not "".
		if(!isNull(key)) {
			return super.optString(key, def);
		} else {
			return def;
		}
	}

	@Override
	public boolean optBoolean(final String i) {
		return optBoolean(i, false);
	}

	/**
	 * Parses the boolean via {@link #getBoolean(String)}, which also accepts "0" and "1".
	 * @param i the key
	 * @param def returned if the value can not be parsed
	 * @return the parsed boolean or def
	 */
	@Override
	public boolean optBoolean(final String i, final boolean def) {
		try {
			return getBoolean(i);
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Parses the boolean via {@link #getBoolean(String)}, which also accepts "0" and "1".
	 * WARNING: this method returns -1 on error!
	 * @param i the key
	 * @return 1 for true, 0 for false, -1 on error
	 */
	public byte getBooleanAsByte(final String i) {
		try {
			// Callers must check for -1 before treating the result as a boolean.
			return (byte)(getBoolean(i) ? 1 : 0);
		} catch (Exception e) {
			return -1;
		}
	}

	public Date getDate(final String i) {
		return getDateOrDefault(i, (Date)null);
	}

	public Date getDateOrDefault(final String i, final Date def) {
		final long ts = optLong(i, -1L);
		// The stored value is in seconds, e.g. 1500 becomes new Date(1500000). A stored -1 is
		// indistinguishable from a missing key and gives def.
		return ts != -1L ? new Date(ts * 1000L) : def;
	}

	@Override
	public boolean getBoolean(final String i) throws JSONException {
		try {
			return super.getBoolean(i);
		} catch (Exception e) {
			// Accepts the server's "1" and "0" strings where the base parser rejects them; other
			// values rethrow the original exception.
			switch (optString(i, "")) {
				case "1" :
					return true;
				case "0":
					return false;
				default:
					break;
			}
			throw e;
		}
	}

	@Override
	public String getString(final String i) throws JSONException {
		// A JSON null reads as "" instead of throwing.
		if(!isNull(i)) {
			return super.getString(i);
		} else {
			return "";
		}
	}

	/**
	 * Makes a {@link ServerJsonArray} from the array under the key
	 * @param i the key
	 * @return the corresponding {@link ServerJsonArray}, or null
	 */
	@Override
	public ServerJsonArray optJSONArray(final String i) {
		JSONArray ja = super.optJSONArray(i);
		if (ja == null) return null;
		try {
			// The nested array is rebuilt from its text so its elements get the same lenient
			// parsing; the copy is detached from this object.
			return new ServerJsonArray(ja.toString());
		} catch (Exception e) {
			StashLogger.warn(ServerJsonObject.class.getSimpleName(), "failed To create ServerJsonArray: ", e);
		}
		return null;
	}

	/**
	 * Makes a {@link ServerJsonObject} from the object under the key
	 * @param i the key
	 * @return the corresponding {@link ServerJsonObject}, or null
	 */
	@Override
	public ServerJsonObject optJSONObject(final String i) {
		JSONObject jo = super.optJSONObject(i);
		if (jo == null) return null;
		try {
			// The copy is detached: changes to it are not written back into this object.
			return new ServerJsonObject(jo.toString());
		} catch (Exception e) {
			StashLogger.warn(ServerJsonObject.class.getSimpleName(), "failed To create ServerJsonObject: ", e);
		}
		return null;
	}

	/**
	 * Makes a {@link ServerJsonObject} from the object under the key
	 *
	 * @param i the key
	 * @return the corresponding {@link ServerJsonObject}
	 */
	@Override
	public ServerJsonObject getJSONObject(final String i) throws JSONException {
		JSONObject jo = super.getJSONObject(i);
		if (jo == null) return null;
		try {
			return new ServerJsonObject(jo.toString());
		} catch (Exception e) {
			final String msg = "failed To create ServerJsonObject: ";
			StashLogger.warn(ServerJsonObject.class.getSimpleName(), msg, e);
			throw new JSONException(msg + e.getMessage());
		}
	}

	/**
	 * Makes a {@link ServerJsonArray} from the array under the key
	 *
	 * @param i the key
	 * @return the corresponding {@link ServerJsonArray}
	 */
	@Override
	public ServerJsonArray getJSONArray(final String i) throws JSONException {
		JSONArray ja = super.getJSONArray(i);
		if (ja == null) return null;
		try {
			return new ServerJsonArray(ja.toString());
		} catch (Exception e) {
			final String msg = "failed To create ServerJsonArray: ";
			StashLogger.warn(ServerJsonObject.class.getSimpleName(), msg, e);
			throw new JSONException(msg + e.getMessage());
		}
	}

}
