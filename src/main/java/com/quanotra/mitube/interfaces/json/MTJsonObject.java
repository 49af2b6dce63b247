/*
 * Wraps an org.json JSONObject and sends every lookup through the opt methods. A missing or
 * mistyped key therefore yields null, "" or the given default instead of an exception. Only the
 * String constructor can throw, when the text does not parse as a JSON object.
 */
package com.quanotra.mitube.interfaces.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject reader whose lookups give null or a default instead of throwing when a key is absent.
 */
public class MTJsonObject {
	private JSONObject _obj;

	public MTJsonObject(String json) throws JSONException {
		_obj = new JSONObject(json);
	}

	public MTJsonObject(JSONObject obj) {
		_obj = obj;
	}

	// null when absent or not an object
	public MTJsonObject getJSONObject(String key) {
		JSONObject o = _obj.optJSONObject(key);
		return (o == null) ? null : new MTJsonObject(o);
	}

	// null when absent or not an array
	public MTJsonArray getJSONArray(String key) {
		JSONArray a = _obj.optJSONArray(key);
		return (a == null) ? null : new MTJsonArray(a);
	}

	public String getStringDefault(String key) {
		// A non-string value comes back in its string form; for example, the number 5 gives "5".
		return _obj.optString(key, "");
	}

	public int getIntDefault(String key) {
		return getIntDefault(key, 0);
	}

	public int getIntDefault(String key, int def) {
		return _obj.optInt(key, def);
	}

	public boolean getBooleanDefault(String key) {
		return getBooleanDefault(key, false);
	}

	public boolean getBooleanDefault(String key, boolean def) {
		return _obj.optBoolean(key, def);
	}
}
