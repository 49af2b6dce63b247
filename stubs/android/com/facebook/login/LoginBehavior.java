package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's login behaviours.
 */
public enum LoginBehavior {
	/**
	 * The SDK's enum has more behaviours.
	 */
	NATIVE_WITH_FALLBACK
}
