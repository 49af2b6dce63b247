/*
 * Turns a playlist id into one tag word; for example, "PL-MiTube_1" gives "plmitube1". Locale.US
 * keeps the lower-casing the same whatever the device locale is.
 */
package com.quanotra.mitube.interfaces.media.util;

import java.util.Locale;

public class Upload {
	// One tag word from a playlist id: its lower-case letters and digits only.
	public static String generateKeywordFromPlaylistId(String playlistId) {
		return playlistId.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
	}
}
