package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login manager. It signs nobody in: a login hands back the
 * current token that a test set, as it is, and otherwise ends in onError. The callbacks are those
 * of the callback manager registered last.
 */
public class LoginManager {
	private static LoginManager _instance;
	private CallbackManager _callbackManager;

	public static synchronized LoginManager getInstance() {
		if (_instance == null) _instance = new LoginManager();
		return _instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.callbacks().add(callback);
		_callbackManager = callbackManager;
	}

	/**
	 * Ignores the activity and permissions and runs the callbacks at once, inside this call,
	 * whereas the SDK starts a login activity and answers through the callback manager later.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn();
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn();
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}

	private void logIn() {
		if (_callbackManager == null) return;
		AccessToken token = AccessToken.getCurrentAccessToken();
		for (FacebookCallback<LoginResult> callback : new ArrayList<>(_callbackManager.callbacks())) {
			if (token != null && !token.isExpired()) {
				callback.onSuccess(new LoginResult(token));
			} else {
				callback.onError(new FacebookException("Facebook sign-in is not available"));
			}
		}
	}
}
