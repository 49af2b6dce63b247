/*
 * Holds static settings for device and phone folders. Paths are looked up in DEVICE_FOLDER_PATHS
 * by the ordinal of DeviceFolderType. Entries must therefore follow the enum order VIDEO, EVENT,
 * PARKING, PHOTO, the order of the default-path and key arrays. DEVICE_NAME_DEFAULT is read from
 * MainListActivity.wla when the class initializes, so wla must be set before AllConfig is first
 * used.
 */
package com.quanotra.mitube.fusionnext;

import com.quanotra.mitube.MainListActivity;
import com.quanotra.mitube.R;

import java.util.ArrayList;
import java.util.List;

public class AllConfig {
	public static List<String> DEVICE_FOLDER_PATHS = new ArrayList<String>();
	public static String[] DEFAULT_DEVICE_FOLDER_PATHS = {
			"/tmp/fuse_d/Video",
			"/tmp/fuse_d/Event",
			"/tmp/fuse_d/Parking",
			"/tmp/fuse_d/Photo" };
		
	public static String[] DEVICE_FOLDER_PATH_KEYS = {
			"Record.VideoFolder",
			"Record.EventFolder",
			"Record.ParkingFolder",
			"Record.PhotoFolder" };

	public static String DEVICE_NAME_DEFAULT = MainListActivity.wla.getString(R.string.string_device_name);

	/**
	 * Null at start; nothing in this class assigns these.
	 */
	public static String PATH_PHONE_EVENT = null;
	public static String PATH_PHONE_VIDEO = null;
	public static String PATH_PHONE_PHOTO = null;
	public static String PATH_PHONE_CATCH = null;

	public enum DeviceFolderType {
		VIDEO,
		EVENT,
		PARKING,
		PHOTO,
	}

	public static String getDeviceFolderPath(DeviceFolderType type) {
		// Returns null for a null type or a list not yet filled up to that ordinal; for example,
		// PHOTO (ordinal 3) with two entries gives null.
		if (type == null || type.ordinal() < 0 || type.ordinal() >= DEVICE_FOLDER_PATHS.size())
			return null;
		return DEVICE_FOLDER_PATHS.get(type.ordinal());
	}
}
