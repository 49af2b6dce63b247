/*
 * Reads email, password and name from the register form and posts them as request type 110. When
 * the service accepts, the email and the plain password are returned as the activity result with
 * RESULT_OK and the screen closes. A refusal shows a toast with the service's answer appended.
 */
package com.quanotra.mitube;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quanotra.mitube.interfaces.auth.Account;
import com.quanotra.mitube.interfaces.http.PostData;
import com.quanotra.mitube.ui.LoginAdapter;
import com.quanotra.mitube.ui.PopupScreenUtility;

import java.util.HashMap;

/**
 * Creates an account on the web service; the login screen gets its email and password back.
 */
public class RegisterActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		findViewById(R.id.buttonRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private String text(int id) {
		// The field's text with surrounding spaces removed, so a field of blanks counts as empty.
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	private void register() {
		final String email = text(R.id.registerEmail);
		final String password = text(R.id.registerPassword);
		// Only email and password are required; an empty name is still sent.
		if (email.isEmpty() || password.isEmpty()) {
			PopupScreenUtility.showToastWithTextOnly(this, getString(R.string.string_invalid_user_info));
			return;
		}
		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		postParams[0]._t = 110;
		postParams[0].param = new HashMap<>();
		postParams[0].param.put("email", email);
		// The service gets the MD5 hex of the password, while the result below carries the plain
		// password.
		postParams[0].param.put("password", Account.md5(password));
		postParams[0].param.put("name", text(R.id.registerName));
		PostData thrdPost = new PostData() {
			@Override
			protected void onPostExecute(PostResult result) {
				if (result.returnResult) {
					Intent data = new Intent();
					data.putExtra(LoginAdapter.AR_FIELD_USERNAME, email);
					data.putExtra(LoginAdapter.AR_FIELD_PASSWORD, password);
					setResult(RESULT_OK, data);
					finish();
				} else {
					// The service's answer text is shown after the failure message.
					PopupScreenUtility.showToastWithTextOnly(RegisterActivity.this, getString(R.string.register_failed) + result.returnStr);
				}
			}
		};
		thrdPost.setContext(this);
		thrdPost.execute(postParams);
	}
}
