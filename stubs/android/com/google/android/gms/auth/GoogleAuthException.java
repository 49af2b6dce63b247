package com.google.android.gms.auth;

/**
 * Stand-in for Google Play services' GoogleAuthException (sign-in is not served here): just what
 * google-api-client-android's auth exceptions need.
 */
public class GoogleAuthException extends Exception {
	/**
	 * The library also has constructors taking a cause.
	 */
	public GoogleAuthException(String msg) {
		super(msg);
	}
}
