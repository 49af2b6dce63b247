/*
 * Answers requests in memory from the current token and profile instead of calling the Graph API.
 */
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph request (the service is not rebuilt): "me" answers from the
 * current token and profile that a test set, "me/feed" keeps the posts in FEED; an error when
 * nothing is set.
 */
public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	// what the stand-in has received on me/feed
	public static final List<JSONObject> FEED = new ArrayList<>();

	private final AccessToken _token;
	private final String _path;
	private final JSONObject _post;
	private final Callback _callback;
	private Bundle _parameters = new Bundle();

	private GraphRequest(AccessToken token, String path, JSONObject post, Callback callback) {
		_token = token;
		_path = path;
		_post = post;
		_callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
		return new GraphRequest(token, "me", null, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public static GraphRequest newPostRequest(AccessToken token, String path, JSONObject object, Callback callback) {
		return new GraphRequest(token, path, object, callback);
	}

	public void setParameters(Bundle parameters) {
		_parameters = parameters;
	}

	public GraphRequestAsyncTask executeAsync() {
		GraphRequestAsyncTask task = new GraphRequestAsyncTask(this);
		task.execute();
		return task;
	}

	GraphResponse executeAndWait() {
		Profile profile = Profile.getCurrentProfile();
		// Only the very object that is current passes here; the SDK sends whatever unexpired token
		// it was given.
		if (_token == null || _token != AccessToken.getCurrentAccessToken() || _token.isExpired()) {
			return error("An active access token must be used");
		}
		if (profile == null || !profile.getId().equals(_token.getUserId())) {
			return error("Unknown user");
		}
		try {
			if (_path.equals("me") && _post == null) {
				JSONObject all = new JSONObject()
					.put("id", profile.getId())
					.put("name", profile.getName())
					.put("link", "https://www.facebook.com/" + profile.getId())
					.put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://graph.facebook.com/" + profile.getId() + "/picture")));
				if (_token.getPermissions().contains("email")) all.put("email", profile.getEmail());
				// only the fields asked for
				String fields = _parameters.getString("fields", "id,name");
				JSONObject me = new JSONObject();
				for (String f : fields.split(",")) {
					if (all.has(f)) me.put(f, all.get(f));
				}
				return new GraphResponse(me, null);
			}
			// Any path other than me and me/feed fails here, where the real API would serve it.
			if (!_path.equals("me/feed") || _post == null) {
				return error("Unknown path " + _path);
			}
			if (!_token.getPermissions().contains("publish_actions")) {
				return error("(#200) The user hasn't authorized the application to perform this action");
			}
			synchronized (FEED) {
				FEED.add(_post);
				return new GraphResponse(new JSONObject().put("id", profile.getId() + "_" + FEED.size()), null);
			}
		} catch (JSONException e) {
			return error(e.getMessage());
		}
	}

	void complete(GraphResponse response) {
		if (_callback != null) _callback.onCompleted(response);
	}

	private static GraphResponse error(String message) {
		return new GraphResponse(null, new FacebookRequestError(message));
	}
}
