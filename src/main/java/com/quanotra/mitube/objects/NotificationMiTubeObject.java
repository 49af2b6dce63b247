/*
 * Short form of the post a notification refers to: id, trimmed content, sub-reply flag and ids,
 * and its author.
 */
package com.quanotra.mitube.objects;

import android.util.Log;

import com.quanotra.mitube.interfaces.json.MTJsonObject;

public class NotificationMiTubeObject {
	public String _id;
	public String _content;
	public boolean _isSubReply;
	public String _replyId;
	public String _subReplyId;
	public Actor	_actor;
		
	public NotificationMiTubeObject() {
		_id = "";
		_content = "";
		_isSubReply = false;
		_replyId = "";
		_subReplyId = "";
		_actor = new Actor();
	}

	public void clean() {
		_id = "";
		_content = "";
		_isSubReply = false;
		_replyId = "";
		_subReplyId = "";
		_actor.clean();
	}
	
	/**
	 * Returns true for any non-null object unless reading throws, which lets Notification tell
	 * whether a want, share or system object was present. The actor is read from a nested actor
	 * tag inside this same object.
	 */
	protected boolean getDataFromJSONObject(MTJsonObject cObject) {
		boolean ret = false;
		clean();
		if (cObject == null) {
			Log.w("SimpleMiTubeObject", " No JSON information");
		} else {
			try {
				_id = cObject.getStringDefault("id");
				_content = cObject.getStringDefault("content");
				if (_content != null)
					_content = _content.trim();
				_isSubReply = cObject.getBooleanDefault("sub_reply");
				_replyId = cObject.getStringDefault("reply_id");
				_subReplyId = cObject.getStringDefault("sub_reply_id");
				_actor.getDataFromJSONObject(cObject);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
}
