/*
 * load starts the screen with a title resource id and a url in the extras. onCreate sets that
 * title, falling back to app_name when no title extra is present, and loads the url in a WebView
 * that fills the screen.
 */
package com.quanotra.mitube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * A web page screen with a title from the resources.
 */
public class WebActivity extends Activity {
	public static void load(Context context, int titleRes, String url) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("TITLE", titleRes);
		intent.putExtra("URL", url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getIntExtra("TITLE", R.string.app_name));
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("URL"));
	}
}
