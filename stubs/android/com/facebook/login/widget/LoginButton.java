package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's login button: a click logs in through the LoginManager stand-in
 * with the read permissions it was given.
 */
public class LoginButton extends Button {
	private List<String> _readPermissions = new ArrayList<>();
	private LoginBehavior _loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), _readPermissions);
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
		_readPermissions = permissions;
	}

	/**
	 * Stored but never used by the click, whereas the SDK's button logs in with this behaviour.
	 */
	public void setLoginBehavior(LoginBehavior behavior) {
		_loginBehavior = behavior;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		LoginManager.getInstance().registerCallback(callbackManager, callback);
	}
}
