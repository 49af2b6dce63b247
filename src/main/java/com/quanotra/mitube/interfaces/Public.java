package com.quanotra.mitube.interfaces;

import android.util.Log;

/**
 * App-wide helpers: logging and the shared managers.
 */
public class Public {
	private static final String TAG = "MiTube";

	public static void LogI(String msg) {
		Log.i(TAG, msg);
	}

	public static void LogE(String msg) {
		Log.e(TAG, msg);
	}
}
