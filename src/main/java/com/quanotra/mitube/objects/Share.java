/*
 * Holds one shared post parsed from JSON, on top of the fields MiTubeObject parses: a link, a
 * ShareType built from the type and subtype strings, reply and edit counts, and a list of Reply
 * snapshots. getDataFromJSONObject calls clean before anything else, so a reused instance starts
 * from reset fields. clean reuses the existing type and list objects and only creates them when
 * they are null.
 */
package com.quanotra.mitube.objects;

import android.util.Log;

import com.quanotra.mitube.interfaces.json.MTJsonArray;
import com.quanotra.mitube.interfaces.json.MTJsonObject;

import java.util.ArrayList;

public class Share extends MiTubeObject {
	public String					_url;					//json : url
	public ShareType				_type = null;			//json : type/subtype
	public ArrayList<Reply>			_replyArrayList;		//json : reply_snapshots
	public int						_replyCount = 0;		//json : total_replies
	public int						_editCount = 0;			//json : edit

	public Share() {
		_url = "";
		
		_type = new ShareType("", "");
		_replyArrayList = new ArrayList<Reply>();
	}

	@Override
	public void clean() {
		_url = "";
		if ( _type == null ){
			_type = new ShareType("", "");
		}else{
			_type.clean();
		}
		if ( _replyArrayList == null ){
			_replyArrayList = new ArrayList<Reply>();
		}else{
			_replyArrayList.clear();
		}
		_replyCount = 0;
		_editCount = 0;
		
		super.clean();
	}

	@Override
	public boolean getDataFromJSONObject(MTJsonObject shareObject) {
		boolean ret = false;
		// Runs before the null check, so a null argument still leaves the object reset and returns
		// false.
		clean();
		
		if (shareObject == null) {
			Log.w("Share", " No JSON information");
		} else {
			super.getDataFromJSONObject(shareObject);
			
			try{
				_url		= shareObject.getStringDefault("url");
				
				String type	= shareObject.getStringDefault("type");
				String subType = shareObject.getStringDefault("subtype");
				// _type cannot be null here because clean just ensured it; strings not found in
				// the ShareType table fall back as initShareType decides.
				_type.initShareType(type, subType);
				
				_replyCount  = shareObject.getIntDefault("total_replies");
				_editCount	 = shareObject.getIntDefault("edit");

				// A missing array leaves the list empty from clean. Each element becomes a Reply
				// whose own parse result is not checked, so a snapshot that fails to parse is
				// still added.
				MTJsonArray snapshotsArray = shareObject.getJSONArray("reply_snapshots");
				if (snapshotsArray != null) {
					_replyArrayList.clear();
					for ( int j = 0; j < snapshotsArray.length(); j++) {
						MTJsonObject obj = (MTJsonObject)snapshotsArray.get(j);
						Reply replySnapshot = new Reply();

						replySnapshot.getDataFromJSONObject(obj);
						_replyArrayList.add(replySnapshot);
					}
				}
				
				ret = true;

			}catch(Exception e){
				// Any exception, including an array element that fails the MTJsonObject cast,
				// returns false but keeps the fields already assigned.
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	


}
