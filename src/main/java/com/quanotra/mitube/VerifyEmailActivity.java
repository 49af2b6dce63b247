/*
 * Shows a single text view built from the verify_email string with the email extra filled in as
 * its argument.
 */
package com.quanotra.mitube;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Tells the user to verify the address in INTENT_TAG_EMAIL before logging in.
 */
public class VerifyEmailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getString(R.string.verify_email, getIntent().getStringExtra("INTENT_TAG_EMAIL")));
		setContentView(text);
	}
}
