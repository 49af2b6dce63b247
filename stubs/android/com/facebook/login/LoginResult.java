package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the result of a Facebook login.
 */
public class LoginResult {
	private final AccessToken _token;

	/**
	 * The SDK's result also holds permission sets.
	 */
	public LoginResult(AccessToken token) {
		_token = token;
	}

	public AccessToken getAccessToken() {
		return _token;
	}
}
