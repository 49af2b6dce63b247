package com.quanotra.mitube;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.facebook.CallbackManager;
import com.quanotra.mitube.interfaces.auth.LoginControl;
import com.quanotra.mitube.ui.LoginAdapter;

/**
 * The launcher activity: the login screen.
 */
public class MainListActivity extends Activity {
	public static MainListActivity wla;
	public CallbackManager callbackManager;
	public LoginAdapter loginAdapter;

	private BroadcastReceiver _receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BC_LOGIN_GET_PROFILE_SUCCESSFUL")) {
				loginAdapter.finishLogin();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		wla = this;
		super.onCreate(savedInstanceState);
		callbackManager = CallbackManager.Factory.create();
		setContentView(R.layout.login);
		loginAdapter = new LoginAdapter(this);
		loginAdapter.showLoginDialog(getIntent().getExtras());
		registerReceiver(_receiver, new IntentFilter("BC_LOGIN_GET_PROFILE_SUCCESSFUL"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		loginAdapter.loginControlResume();
	}

	@Override
	protected void onPause() {
		loginAdapter.loginControlPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(_receiver);
		loginAdapter.loginControlDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200) {
			loginAdapter.loginArCallRegister(resultCode, data);
		} else if (requestCode == LoginControl.REQUEST_CODE_RESOLVE_ERR) {
			loginAdapter.googleLoginRequestResolveError(resultCode);
		}
	}

	public void hideKeyboard() {
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
