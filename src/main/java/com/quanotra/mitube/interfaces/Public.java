/*
 * Holds one lazily built instance of each manager for the current application context. bind drops
 * them all when a different application context is seen, so the next getter builds them anew. The
 * getters are synchronized on the class and always pass the application context, not the caller's,
 * to constructors. Building an Account calls getDataMgr again from inside getAccount, which works
 * because the class lock is reentrant.
 */
package com.quanotra.mitube.interfaces;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.mitube.data.AppDataMgr;
import com.quanotra.mitube.data.AppDataNotification;
import com.quanotra.mitube.data.AppDataWant;
import com.quanotra.mitube.interfaces.auth.Account;

/**
 * App-wide helpers: logging, broadcasts, toasts and the shared managers.
 */
public class Public {
	private static final String TAG = "MiTube";

	/**
	 * The application context the cached managers were built for.
	 */
	private static Context _appContext;
	private static AppDataMgr _dataMgr;
	private static Account _account;
	private static AppDataWant _wantsMgr;
	private static AppDataNotification _notificationMgr;

	public static void LogI(String msg) {
		Log.i(TAG, msg);
	}

	public static void LogE(String msg) {
		Log.e(TAG, msg);
	}

	// One set of managers per application: another application starts them anew
	private static void bind(Context context) {
		Context app = context.getApplicationContext();
		if (app != _appContext) {
			_appContext = app;
			// All managers are cleared together so none keeps the old application context.
			_dataMgr = null;
			_account = null;
			_wantsMgr = null;
			_notificationMgr = null;
		}
	}

	public static synchronized AppDataMgr getDataMgr(Context context) {
		bind(context);
		if (_dataMgr == null) _dataMgr = new AppDataMgr(_appContext);
		return _dataMgr;
	}

	public static synchronized Account getAccount(Context context) {
		bind(context);
		if (_account == null) _account = new Account(_appContext);
		return _account;
	}

	public static synchronized AppDataWant getWantsMgr(Context context) {
		bind(context);
		if (_wantsMgr == null) _wantsMgr = new AppDataWant(_appContext);
		return _wantsMgr;
	}

	// The push service may ask before any activity exists (a null context): it gets the bound application's
	public static synchronized AppDataNotification getNotificationMgr(Context context) {
		if (context != null) bind(context);
		if (_notificationMgr == null) _notificationMgr = new AppDataNotification(_appContext);
		return _notificationMgr;
	}

	// The image loader, set up once with ImgLoaderMgr's configuration
	public static synchronized ImageLoader getImageLoader(Context context) {
		// The loader is one instance for the whole process; only the first call's context is used
		// to configure it.
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImgLoaderMgr.initConfig(context.getApplicationContext()));
		}
		return loader;
	}

	public static void broadcastOnlyAction(Context context, String action) {
		// The intent carries the action only, with no extras.
		context.sendBroadcast(new Intent(action));
	}

	// The url followed by the device language
	public static String getLocalURL(Context context, String url) {
		// Example: "…/help_" on a device set to English gives "…/help_en".
		return url + context.getResources().getConfiguration().locale.getLanguage();
	}

	public static void ToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
