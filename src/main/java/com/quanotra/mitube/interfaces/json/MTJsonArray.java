/*
 * Wraps an org.json JSONArray so that elements read from it come back in the app's wrapper types.
 * Nested objects and arrays therefore keep MTJsonObject's lookups with defaults.
 */
package com.quanotra.mitube.interfaces.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONArray reader that hands object elements back as MTJsonObject.
 */
public class MTJsonArray {
	private JSONArray _arr;

	public MTJsonArray(JSONArray arr) {
		_arr = arr;
	}

	public int length() {
		return _arr.length();
	}

	// An object element comes back as MTJsonObject, an array as MTJsonArray, anything else as is
	public Object get(int index) throws JSONException {
		// An index out of range makes JSONArray.get throw JSONException; it does not give null.
		Object o = _arr.get(index);
		if (o instanceof JSONObject) return new MTJsonObject((JSONObject) o);
		if (o instanceof JSONArray) return new MTJsonArray((JSONArray) o);
		return o;
	}

	// Throws when the element is not an object
	public MTJsonObject getJSONObject(int index) throws JSONException {
		return new MTJsonObject(_arr.getJSONObject(index));
	}
}
