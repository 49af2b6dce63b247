package com.quanotra.mitube;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The launcher activity: the login screen.
 */
public class MainListActivity extends Activity {
	public static MainListActivity wla;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		wla = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
	}

	public void hideKeyboard() {
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
