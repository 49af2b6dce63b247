/*
 * Holds one reply: the same post fields as MiTubeObject plus a helpful flag, an edit count and a
 * sub-reply count, filled from one reply JSON object.
 */
package com.quanotra.mitube.objects;

import android.util.Log;

import com.quanotra.mitube.interfaces.json.MTJsonObject;

public class Reply {
	public String _id;
	public String _createdTime;
	public String _content;
	public MTLocation _address;
	public Actor _actor;
	public Attachment _attachment;
	public StatusToMe _statusToMe;
	public boolean _helpful;
	public int _editCount;
	public int _subReplyCount;

	public Reply() {
		_id = "";
		_createdTime = "";
		_content = "";
		_address = new MTLocation();
		_actor = new Actor();
		_attachment = new Attachment(Attachment._A_T_PHOTO);
		_statusToMe = new StatusToMe(false, false, false);
		_helpful = false;
		_editCount = 0;
		_subReplyCount = 0;
	}

	/**
	 * Nested objects are reset in place or created when null, so getDataFromJSONObject can call
	 * them without checks; counts go back to 0 and helpful to false.
	 */
	public void clean() {
		_id = "";
		_createdTime = "";
		_content = "";
		if (_address != null) {
			_address.clean();
		} else {
			_address = new MTLocation();
		}
		if (_actor != null) {
			_actor.clean();
		} else {
			_actor = new Actor();
		}
		if (_attachment != null) {
			_attachment.clean();
			_attachment._media = Attachment._A_T_PHOTO;
		} else {
			_attachment = new Attachment(Attachment._A_T_PHOTO);
		}
		if (_statusToMe != null) {
			_statusToMe.clean();
		} else {
			_statusToMe = new StatusToMe(false, false, false);
		}
		_helpful = false;
		_editCount = 0;
		_subReplyCount = 0;
	}

	/**
	 * Reads id, created, content (trimmed), helpful, edit and sub_reply_count, and lets the
	 * location, actor, attachment and status objects each find their own tag; their results are
	 * ignored. Returns false on null input or when reading throws, leaving cleared or partly
	 * filled fields.
	 */
	public boolean getDataFromJSONObject (MTJsonObject replyObj) {
		boolean ret = false;
		clean();
		if (replyObj == null) {
			Log.e("Reply", "Null JSON Object!");
		} else {
			try {
				_id = replyObj.getStringDefault("id");
				_createdTime = replyObj.getStringDefault("created");
				_content = replyObj.getStringDefault("content");
				if (_content != null)
					_content = _content.trim();
				_address.getDataFromJSONObject(replyObj);
				_actor.getDataFromJSONObject(replyObj);
				_attachment.getDataFromJSONObject(replyObj);
				_statusToMe.getDataFromJSONObject(replyObj);
				_helpful = replyObj.getBooleanDefault("helpful");
				_editCount = replyObj.getIntDefault("edit");
				_subReplyCount = replyObj.getIntDefault("sub_reply_count");
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Reply", "Error occur during parsing JSON object");
			}
		}
		return ret;
	}
}
