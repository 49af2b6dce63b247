/*
 * Holds a want item parsed from JSON, on top of MiTubeObject's fields: a type limited to two known
 * values, a follow URL, occurrence and due times, follow, reply and edit counts, and a list of
 * Reply snapshots. getDataFromJSONObject calls clean first and then fills the fields. clean clears
 * the reply list in place and ends with the superclass reset.
 */
package com.quanotra.mitube.objects;

import android.util.Log;

import com.quanotra.mitube.interfaces.json.MTJsonArray;
import com.quanotra.mitube.interfaces.json.MTJsonObject;

import java.util.ArrayList;

public class Want extends MiTubeObject {
	/**
	 * These are the only values _type may keep; the parser replaces anything else with an empty
	 * string.
	 */
	public static final String _WANT_TYPE_GENERAL	= "general";
	public static final String _WANT_TYPE_INSTANT	= "instant";
	public String					_type;		
	public String					_followUrl;
	public String					_occurredTime;
	public int						_due_time;
	public int			 			_followCount;
	public int			 			_replyCount;
	public int						_editCount;
	public ArrayList<Reply>			_replyArrayList;

	public Want() {
		_type			= "";
		_due_time		= 0;
		_followUrl		= "";
		_occurredTime	= "";
		_followCount	= 0;
		_replyCount		= 0;
		_replyArrayList = new ArrayList<Reply>();
		_editCount		= 0;
	}

	@Override
	public void clean() {
		_type = "";
		_due_time = 0;
		_followUrl= "";
		_occurredTime = "";
		_followCount = 0;
		_replyCount = 0;
		
		if (_replyArrayList == null ) {
			_replyArrayList = new ArrayList<Reply>();
		} else {
			_replyArrayList.clear();
		}
		_editCount = 0;

		super.clean();
	}

	@Override
	public boolean getDataFromJSONObject(MTJsonObject wantObj) {
		boolean ret = false;
		
		clean();
		
		if (wantObj == null) {
			Log.w("Want", " No JSON information");
		} else {
			super.getDataFromJSONObject(wantObj);
			
			try {
				_type        = wantObj.getStringDefault("type");
				// The comparison is exact, so any other string, including a different letter case,
				// is replaced.
				if ( !_type.equals(_WANT_TYPE_GENERAL) && !_type.equals(_WANT_TYPE_INSTANT)){
					_type = "";		// reset to default type;
				}
				_followUrl	 = wantObj.getStringDefault("url");
				_occurredTime= wantObj.getStringDefault("occurred");
				// Unlike the other integer reads, this one passes its default, 0, explicitly.
				_due_time 	 = wantObj.getIntDefault("due_time", 0);
				_followCount = wantObj.getIntDefault("total_follows");
				_replyCount  = wantObj.getIntDefault("total_replies");
				_editCount	 = wantObj.getIntDefault("edit");

				// A missing array leaves the list empty from clean. Snapshots are added even if
				// their own parse fails, while a non-object element ends the whole parse in the
				// catch with false.
				MTJsonArray snapshotsArray = wantObj.getJSONArray("reply_snapshots");
				if (snapshotsArray != null) {
					_replyArrayList.clear();

					for ( int j = 0; j < snapshotsArray.length(); j++) {
						MTJsonObject obj = (MTJsonObject)snapshotsArray.get(j);
						Reply replySnapshots = new Reply();

						replySnapshots.getDataFromJSONObject(obj);
						_replyArrayList.add(replySnapshots);
					}
				}
				
				ret = true;

			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}
	
	


}
