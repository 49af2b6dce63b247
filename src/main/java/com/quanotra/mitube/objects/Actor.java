/*
 * Holds a post author's id, name, level and photo, filled from the nested actor object of a JSON
 * response.
 */
package com.quanotra.mitube.objects;

import android.util.Log;

import com.quanotra.mitube.interfaces.Public;
import com.quanotra.mitube.interfaces.json.MTJsonObject;

public class Actor {
	protected static final String _JSON_TAG = "actor";

	public String _id;
	public String _name;
	public String _level;
	public String _photo;

	/**
	 * _photo stays null here until clean or a parse runs.
	 */
	public Actor() {
		_id = "";
		_name = "";
		_level = "";
	}

	public void clean() {
		_id = "";
		_name = "";
		_level = "";
		_photo = "";
	}

	/**
	 * Clears first, so on null input, a missing actor tag or an exception the result is false and
	 * fields are empty or partly set.
	 */
	public boolean getDataFromJSONObject(MTJsonObject cObject) {
		boolean ret = false;
		clean();
		if (cObject == null) {
			Log.w("Actor", " No JSON information");
		} else {
			try {
				MTJsonObject actorObj;
				if (null != (actorObj = cObject.getJSONObject(_JSON_TAG))) {
					_id = actorObj.getStringDefault("id");
					_name = actorObj.getStringDefault("name");
					_photo = actorObj.getStringDefault("photo");
					_level = actorObj.getStringDefault("level");
					ret = true;
				} else {
					Public.LogI("No actor tag");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
