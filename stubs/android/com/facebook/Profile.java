package com.facebook;

/**
 * Stand-in for the Facebook SDK's profile: only a test's own call sets the current one. The email
 * is the stand-in's own field, which its Graph "me" request answers when the token grants it.
 */
public class Profile {
	private static Profile _current;

	private final String _id;
	private final String _name;
	private final String _email;

	public Profile(String id, String name, String email) {
		_id = id;
		_name = name;
		_email = email;
	}

	public static Profile getCurrentProfile() {
		return _current;
	}

	public static void setCurrentProfile(Profile profile) {
		_current = profile;
	}

	public String getId() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	String getEmail() {
		return _email;
	}
}
