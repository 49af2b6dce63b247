/*
 * Holds one notification: its id, time, type, the actor who caused it and the post it refers to,
 * which may be a want, a share or a system message.
 */
package com.quanotra.mitube.objects;

import com.quanotra.mitube.interfaces.Public;
import com.quanotra.mitube.interfaces.json.MTJsonObject;

public class Notification {

	public static final String NOTIFICATION_SOURCE_POST_TYPE_WANT = "WANT";
	public static final String NOTIFICATION_SOURCE_POST_TYPE_SHARE = "SHARE";
	public static final String NOTIFICATION_SOURCE_POST_TYPE_SYSTEM = "SYSTEM";
	
	public static final String NOTIFICATION_TYPE_SYSTEM_BROADCAST = "broadcast";
	public static final String NOTIFICATION_TYPE_SYSTEM_NOTIFY = "notify";
	
	public static final String NOTIFICATION_TYPE_FOLLOW = "follow";
	public static final String NOTIFICATION_TYPE_HELP = "help";
	public static final String NOTIFICATION_TYPE_REPLY = "reply";
	public static final String NOTIFICATION_TYPE_WILL_REPLY = "willreply";

	public String _id;
	public String _createdTime;
	
	public String _type;
	public Actor _actor;
	
	public String _sourcePostType;// "WANT" or "SHARE" or "SYSTEM"
	public NotificationMiTubeObject _sourcePost;

	public Notification() {
		_id = "";
		_createdTime = "";
		_type = "";
		_actor = new Actor();
		_sourcePostType = "";
		_sourcePost = new NotificationMiTubeObject();
	}

	public void clean() {
		_id = "";
		_createdTime = "";
		_type = "";
		_actor.clean();
		_sourcePostType = "";
		_sourcePost.clean();
	}

	/**
	 * Reads id as an int with default -1 and turns it into text, so id 42 becomes "42" and a
	 * missing id gives "-1", which stops parsing with false. An empty type also returns false. The
	 * source post is tried as want, then share, then system; each attempt cleans it first, and the
	 * first that parses sets the post type. If none does, the type stays empty but the result is
	 * still true.
	 */
	public boolean getDataFromJSONObject(MTJsonObject cObject) {
		boolean ret = false;
		clean();
		if (cObject == null) {
			Public.LogE("Notification - No JSON information");
		} else {
			try {
				_id = Integer.toString(cObject.getIntDefault("id", -1));
				if (!_id.equals("-1")) {
					_createdTime = cObject.getStringDefault("created");
					_type = cObject.getStringDefault("type");
					if (!_type.equals("")) {
						_actor.getDataFromJSONObject(cObject);
						if (_sourcePost.getDataFromJSONObject(cObject.getJSONObject("want"))) {
							_sourcePostType = NOTIFICATION_SOURCE_POST_TYPE_WANT;
						} else if  (_sourcePost.getDataFromJSONObject(cObject.getJSONObject("share"))) {
							_sourcePostType = NOTIFICATION_SOURCE_POST_TYPE_SHARE;
						} else if (_sourcePost.getDataFromJSONObject(cObject.getJSONObject("system"))) {
							_sourcePostType = NOTIFICATION_SOURCE_POST_TYPE_SYSTEM;
						}
						ret = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
