package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog: the web mode opens the web share page of the link
 * in the browser.
 */
public class ShareDialog {
	public enum Mode {
		WEB
	}

	private final Activity _activity;

	public ShareDialog(Activity activity) {
		_activity = activity;
	}

	/**
	 * Ignores mode, which in the SDK can also be AUTOMATIC, NATIVE or FEED.
	 */
	public void show(ShareLinkContent content, Mode mode) {
		Uri page = Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(content.getContentUrl().toString()));
		_activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
	}
}
