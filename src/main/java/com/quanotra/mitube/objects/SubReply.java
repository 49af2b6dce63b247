/*
 * Holds one sub-reply parsed from JSON: id, creation time, trimmed content, edit count and a
 * helpful flag. It also has nested Actor and StatusToMe objects, which read their values from the
 * same JSON object. clean resets every field in place and recreates the nested objects only if
 * they were nulled. getDataFromJSONObject calls clean before parsing.
 */
package com.quanotra.mitube.objects;

import android.util.Log;

import com.quanotra.mitube.interfaces.json.MTJsonObject;

public class SubReply {
    public String  _id              = "";
    public String  _createdTime  	   = "";
    public String  _content         = "";
    public int     _editCount    	   = 0;
    public Actor   _actor           = new Actor();
    public StatusToMe _statusToMe		= new StatusToMe(false, false, false);
    public boolean	_helpful			= false;

    public SubReply() {
    }

    public void clean(){
    	_id = "";
    	_createdTime = "";
    	_content = "";
    	_editCount = 0;
    	
    	if ( _actor != null ){
    		_actor.clean();
    	}else{
    		_actor = new Actor();
    	}
    	
    	if ( _statusToMe != null ){
    		_statusToMe.clean();
    	}else{
    		_statusToMe = new StatusToMe(false, false, false);
    	}
    	
    	_helpful = false;
    }
    
    public boolean getDataFromJSONObject(MTJsonObject subReplyObj) {
    	boolean ret = false;
    	clean();

    	if (subReplyObj == null) {
    		Log.e("SubReply",  "Null JSON Object!");
    	} else {
    		try {
    			_id             = subReplyObj.getStringDefault("id");
    			_createdTime    = subReplyObj.getStringDefault("created");
    			_content        = subReplyObj.getStringDefault("content");
    			// Trims only when a string came back, so a null content stays null.
    			if ( _content != null ){
    				_content = _content.trim();
    			}
    			_editCount      = subReplyObj.getIntDefault("edit");
    			// Both nested parsers receive the whole sub-reply object, and StatusToMe looks up
    			// its own tag inside it. Their return values are ignored, so a missing status
    			// still counts as success here.
    			_actor.getDataFromJSONObject(subReplyObj);
    			_statusToMe.getDataFromJSONObject(subReplyObj);
				_helpful			= subReplyObj.getBooleanDefault("helpful");
    			
    			ret = true;
    			
    		} catch(Exception e) {
    			// An exception returns false but keeps the fields assigned before it.
    			e.printStackTrace();
    			Log.e("SubReply", "Error occur during parsing JSON object");
    		}
    	}
    	
        return ret;
    }
}
