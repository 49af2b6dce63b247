/*
 * Holds a post's place, with coordinates as strings, address, city, country, radius and map,
 * filled from the nested location JSON object.
 */
package com.quanotra.mitube.objects;

import android.util.Log;

import com.quanotra.mitube.interfaces.Public;
import com.quanotra.mitube.interfaces.json.MTJsonObject;

public class MTLocation {
	protected static final String _JSON_TAG = "location";

	public String _longitude;
	public String _latitude;
	public String _altitude;
	public String _radius;
	public String _address;
	public String _map;
	public String _country;
	public String _city;

	public MTLocation() {
		_longitude = "";
		_latitude = "";
		_altitude = "";
		_radius = "";
		_address = "";
		_country = "";
		_city = "";
		_map = "";
	}

	public void clean() {
		_longitude = "";
		_latitude = "";
		_altitude = "";
		_radius = "";
		_address = "";
		_country = "";
		_city = "";
		_map = "";
	}

	/**
	 * Reads map, longitude, latitude, address, city, country and radius; altitude has no key read
	 * here and stays empty. The address is trimmed. Returns true only when the location tag was
	 * found; on null input, a missing tag or an exception the cleared fields remain, possibly
	 * partly filled after an exception.
	 */
	public boolean getDataFromJSONObject(MTJsonObject cObject) {
		boolean ret = false;
		clean();
		if (cObject == null) {
			Log.w("MTLocation", " No JSON information");
		} else {
			try {
				MTJsonObject	locObj;
				if (null != (locObj = cObject.getJSONObject(_JSON_TAG))) {
					_map = locObj.getStringDefault("map");
					_longitude = locObj.getStringDefault("longitude");
					_latitude = locObj.getStringDefault("latitude");
					_address = locObj.getStringDefault("address");
					if (_address != null)
						_address = _address.trim();
					_city = locObj.getStringDefault("city");
					_country = locObj.getStringDefault("country");
					_radius = locObj.getStringDefault("radius");
					ret = true;
				} else {
					Public.LogI("MTLocation - No location tag");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
