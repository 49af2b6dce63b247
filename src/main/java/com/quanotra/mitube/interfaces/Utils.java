/*
 * Two connectivity checks. One asks the system connectivity service and needs a context. The other
 * scans the device's network interfaces without one.
 */
package com.quanotra.mitube.interfaces;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class Utils {
	// True when the system reports an active, connected network
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network both count as not connected.
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// True when a network interface other than loopback is up
	public static boolean isNetWorkAvailable() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				// Any single interface that is up and not loopback is enough.
				if (ni.isUp() && !ni.isLoopback()) return true;
			}
		} catch (SocketException e) {
			// A failure to list the interfaces is logged and reported as unavailable.
			Public.LogE("isNetWorkAvailable: " + e);
		}
		return false;
	}
}
