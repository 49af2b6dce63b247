package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play services' UserRecoverableAuthException (sign-in is not served here):
 * an auth failure that the user can mend through the intent it carries.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent _intent;

	public UserRecoverableAuthException(String msg, Intent intent) {
		super(msg);
		_intent = intent;
	}

	public Intent getIntent() {
		return _intent;
	}
}
