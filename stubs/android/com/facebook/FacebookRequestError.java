/*
 * Holds only a message; the SDK's error also carries codes and types.
 */
package com.facebook;

/**
 * Stand-in for the error of a Graph request.
 */
public class FacebookRequestError {
	private final String _message;

	public FacebookRequestError(String message) {
		_message = message;
	}

	public String getErrorMessage() {
		return _message;
	}
}
