package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's link to share.
 */
public class ShareLinkContent {
	/**
	 * Only the content URL is kept, unlike the SDK's fuller share content.
	 */
	private final Uri _contentUrl;

	private ShareLinkContent(Uri contentUrl) {
		_contentUrl = contentUrl;
	}

	public Uri getContentUrl() {
		return _contentUrl;
	}

	public static class Builder {
		private Uri _contentUrl;

		public Builder setContentUrl(Uri contentUrl) {
			_contentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(_contentUrl);
		}
	}
}
