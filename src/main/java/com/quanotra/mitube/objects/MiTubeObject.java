/*
 * Common base for posts: id, created time, content and nested location, actor, attachment and
 * status, all filled from one JSON object whose nested parts each parse their own tag.
 */
package com.quanotra.mitube.objects;

import android.util.Log;

import com.quanotra.mitube.interfaces.json.MTJsonObject;

public class MiTubeObject {
	public String _id;
	public String _createdTime;
	public String _content;
	public Actor _actor;
	public MTLocation _address;
	public Attachment _attachment;
	public StatusToMe _statusToMe;

	public MiTubeObject() {
		_id = "";
		_createdTime = "";
		_content = "";
		_address = new MTLocation();
		_actor = new Actor();
		_attachment = new Attachment(Attachment._A_T_PHOTO);
		_statusToMe = new StatusToMe(false, false, false);
	}

	/**
	 * Resets nested objects in place, creating any that are null, so the parse below can call them
	 * without null checks.
	 */
	public void clean() {
		_id = "";
		_createdTime = "";
		_content = "";
		if (_address == null) {
			_address = new MTLocation();
		} else {
			_address.clean();
		}
		if (_actor == null) {
			_actor = new Actor();
		} else {
			_actor.clean();
		}
		if (_attachment == null) {
			_attachment = new Attachment(Attachment._A_T_PHOTO);
		} else {
			_attachment.clean();
			_attachment._media = Attachment._A_T_PHOTO;
		}
		if (_statusToMe == null) {
			_statusToMe = new StatusToMe(false, false, false);
		} else {
			_statusToMe.clean();
		}
	}

	/**
	 * The nested parsers read from the same JSON object and their results are ignored, so this
	 * returns true for any non-null input that does not throw, even with no actor, attachment or
	 * location tags.
	 */
	protected boolean getDataFromJSONObject(MTJsonObject cObject) {
		boolean ret = false;
		clean();
		if (cObject == null) {
			Log.w("Want", " No JSON information");
		} else {
			try {
				_id = cObject.getStringDefault("id");
				_createdTime = cObject.getStringDefault("created");
				_content = cObject.getStringDefault("content");
				if (_content != null)
					_content = _content.trim();
				_address.getDataFromJSONObject(cObject);
				_actor.getDataFromJSONObject(cObject);
				_attachment.getDataFromJSONObject(cObject);
				_statusToMe.getDataFromJSONObject(cObject);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
