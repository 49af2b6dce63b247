/*
 * Holds a feed post's title, location, photo url and link url, set once in the constructor and
 * only read afterwards through the getters.
 */
package com.quanotra.mitube.data;

/**
 * A post for the user's Facebook feed.
 */
public class FacebookMessage {
	private String _title;
	private String _location;
	private String _photoUrl;
	private String _linkUrl;

	public FacebookMessage(String title, String location, String photoUrl, String linkUrl) {
		_title = title;
		_location = location;
		_photoUrl = photoUrl;
		_linkUrl = linkUrl;
	}

	public String getTitle() {
		return _title;
	}

	public String getLocation() {
		return _location;
	}

	public String getPhotoUrl() {
		return _photoUrl;
	}

	public String getLinkUrl() {
		return _linkUrl;
	}
}
