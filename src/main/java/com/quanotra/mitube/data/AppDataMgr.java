/*
 * Keeps the app's persistent settings and its in-memory wants and notifications in one object.
 * Only the Context constructor opens the private preferences file, so every save or load of a
 * setting needs an instance built that way. Each load falls back to a fixed default when its key
 * was never written. Wants and notifications sit in two maps keyed by their _id, behind this
 * instance's monitor. resetCacheData empties both maps and can also clear the image loader's disk
 * cache.
 */
package com.quanotra.mitube.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.mitube.interfaces.auth.Account;
import com.quanotra.mitube.objects.Notification;
import com.quanotra.mitube.objects.Want;

import java.util.HashMap;

/**
 * The account, its code and the settings persist in SharedPreferences; wants and notifications are
 * kept in a store while the app runs.
 */
public class AppDataMgr {
	private static final String PREFS_NAME = "mitube";

	/**
	 * Registry of arbitrary objects by id; a later registration under the same id replaces the
	 * earlier one.
	 */
	HashMap<String, Object> classMap = new HashMap<String, Object>();
	private SharedPreferences _prefs;
	private HashMap<String, Want> _wants = new HashMap<String, Want>();
	private HashMap<String, Notification> _notifications = new HashMap<String, Notification>();
	
	public AppDataMgr() {
		classMap.clear();
	}

	public AppDataMgr(Context con) {
		this();
		_prefs = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns true whenever the put completes, because containsKey is checked right after putting
	 * that same key.
	 */
	public boolean registerClass(String cls_id, Object cls_obj) {
		if ( classMap.containsKey(cls_id) ) {
			classMap.remove(cls_id);
		}
		classMap.put(cls_id, cls_obj);
		return classMap.containsKey(cls_id);
	}

	/**
	 * All five fields go through one editor, so a single apply commits them together in memory and
	 * writes them to disk in the background.
	 */
	public void saveAccountInfo(Account.AccountInfo info) {
		_prefs.edit()
			.putInt("account_type", info.accountType)
			.putString("account_id", info._id)
			.putString("account_name", info.userName)
			.putString("account_email", info._email)
			.putString("account_photo", info.userPhoto)
			.apply();
	}

	/**
	 * Keys never written read back as type 0 and empty strings, so before any save this returns an
	 * all-default object, never null.
	 */
	public Account.AccountInfo loadAccountInfo() {
		Account.AccountInfo info = new Account.AccountInfo();
		info.accountType = _prefs.getInt("account_type", 0);
		info._id = _prefs.getString("account_id", "");
		info.userName = _prefs.getString("account_name", "");
		info._email = _prefs.getString("account_email", "");
		info.userPhoto = _prefs.getString("account_photo", "");
		return info;
	}

	public void saveSecCode(String code) {
		_prefs.edit().putString("sec_code", code).apply();
	}

	public String loadSecCode() {
		return _prefs.getString("sec_code", "");
	}

	// An empty auth string means logged out
	public void saveAuth(String auth) {
		_prefs.edit().putString("auth", auth).apply();
	}

	public String loadAuth() {
		return _prefs.getString("auth", "");
	}

	/**
	 * Stored as an int, not a boolean, under its own key.
	 */
	public void saveIsFirstLogin(int isFirst) {
		_prefs.edit().putInt("is_first_login", isFirst).apply();
	}

	// Whether images are cached on external storage
	public boolean loadUseExternalSdCache(boolean def) {
		// def is returned only when the key has never been written.
		return _prefs.getBoolean("use_external_sd_cache", def);
	}

	public synchronized void saveWant(Want want) {
		// A want whose _id is already present replaces the stored one.
		_wants.put(want._id, want);
	}

	public synchronized Want loadWant(String id) {
		return _wants.get(id);
	}

	/**
	 * Always reports true; parseJsonForOneNotification treats a false result as a failed save.
	 */
	public synchronized boolean saveNotification(Notification noti) {
		_notifications.put(noti._id, noti);
		return true;
	}

	public synchronized Notification loadNotification(String id) {
		return _notifications.get(id);
	}

	public synchronized void clearNotifications() {
		_notifications.clear();
	}

	// Empties the store; clearImageCache also empties the image loader's disk cache
	public synchronized void resetCacheData(boolean clearImageCache) {
		_wants.clear();
		_notifications.clear();
		// The isInited check keeps clearDiskCache from running before the loader has been
		// configured; when false, only the two maps are emptied.
		if (clearImageCache && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearDiskCache();
		}
	}
}
