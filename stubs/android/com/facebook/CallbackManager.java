/*
 * Never handles an activity result, unlike the SDK's manager, which passes its own to callbacks.
 */
package com.facebook;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's callback manager: it holds the login callbacks registered with
 * it. The stand-in starts no sign-in activity, so no activity result is its own.
 */
public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	List<FacebookCallback<com.facebook.login.LoginResult>> callbacks();

	class Factory {
		public static CallbackManager create() {
			final List<FacebookCallback<com.facebook.login.LoginResult>> list = new ArrayList<>();
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}

				@Override
				public List<FacebookCallback<com.facebook.login.LoginResult>> callbacks() {
					return list;
				}
			};
		}
	}
}
