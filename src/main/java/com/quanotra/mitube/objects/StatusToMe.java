/*
 * Holds three flags (following, reply later, reporting) that are read from a nested "status_to_me"
 * object inside the JSON it is given.
 */
package com.quanotra.mitube.objects;

import android.util.Log;

import com.quanotra.mitube.interfaces.Public;
import com.quanotra.mitube.interfaces.json.MTJsonObject;

public class StatusToMe {
	protected static final String _JSON_TAG = "status_to_me";
	public boolean _following = false;
	public boolean _replyLater = false;
   public boolean	_reporting	= false;

	public StatusToMe(boolean following, boolean replyLater, boolean reporting){
		_following = following;
		_replyLater = replyLater;
      _reporting = reporting;
	}
	
	public void clean (){
		_following = false;
		_replyLater = false;
      _reporting = false;
	}

	public boolean getDataFromJSONObject(MTJsonObject obj) {
		boolean ret = false;
		// Resetting first means a null argument or a missing tag leaves all three flags false and
		// returns false.
		clean();
		
		
		if (obj == null) {
			Log.w("StatusToMe", " No JSON information");
		} else {
		
			try {
				// The tag is looked up inside the given object, so callers pass the parent item's
				// JSON rather than the status object itself.
				MTJsonObject statusObj =  obj.getJSONObject(_JSON_TAG);
				if ( statusObj == null ) {
					Public.LogI("No " + _JSON_TAG + " tag - StatusToMe");
				} else {
					_reporting = statusObj.getBooleanDefault("reporting");
					_following = statusObj.getBooleanDefault("following");
					_replyLater = statusObj.getBooleanDefault("reply_later");
					ret = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        return ret;
	}
}
