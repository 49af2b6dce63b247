/*
 * Holds the current token only in memory; the SDK also caches it in shared preferences.
 */
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's access token (the sign-in service is not rebuilt): only a test's
 * own call sets the current token.
 */
public class AccessToken {
	private static AccessToken _current;

	private final String _token;
	private final String _userId;
	private final Set<String> _permissions;
	private final Date _expires;

	public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
		_token = token;
		_userId = userId;
		_permissions = Collections.unmodifiableSet(permissions);
		_expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return _current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		_current = token;
	}

	public String getToken() {
		return _token;
	}

	public String getUserId() {
		return _userId;
	}

	public Set<String> getPermissions() {
		return _permissions;
	}

	public boolean isExpired() {
		return new Date().after(_expires);
	}
}
