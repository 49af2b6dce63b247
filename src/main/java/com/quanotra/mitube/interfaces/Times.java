/*
 * Converts server times and formats ages for display. utcTimeToLocal rereads a UTC time in the
 * device's zone. calcTimeTillNow turns a local time into a relative phrase, or a plain date once
 * it is a week old.
 */
package com.quanotra.mitube.interfaces;

import android.content.Context;

import com.quanotra.mitube.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Times {
	private static final String LOCAL_PATTERN = "yyyy-MM-dd HH:mm:ss";

	// A UTC time read with inPattern, written in the device's time zone with outPattern; "" when unreadable
	public static String utcTimeToLocal(String time, String inPattern, String outPattern) {
		try {
			SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.US);
			// Only the input is read as UTC; the output formatter keeps the default zone, which
			// shifts the time into local time.
			in.setTimeZone(TimeZone.getTimeZone("UTC"));
			return new SimpleDateFormat(outPattern, Locale.US).format(in.parse(time));
		} catch (ParseException e) {
			return "";
		}
	}

	// How long ago a local "yyyy-MM-dd HH:mm:ss" time was; after a week, its date
	public static String calcTimeTillNow(Context context, String localTime) {
		Date then;
		try {
			then = new SimpleDateFormat(LOCAL_PATTERN, Locale.US).parse(localTime);
		} catch (ParseException e) {
			// An unreadable time is returned unchanged.
			return localTime;
		}
		// Whole minutes, truncated; a time in the future gives a negative count and so "just now".
		long minutes = (System.currentTimeMillis() - then.getTime()) / 60000;
		if (minutes < 1) return context.getString(R.string.time_just_now);
		if (minutes < 60) return context.getString(R.string.time_minutes_ago, minutes);
		// Example: 90 minutes gives hours ago with 1, since the division truncates.
		if (minutes < 24 * 60) return context.getString(R.string.time_hours_ago, minutes / 60);
		// Example: 4620 minutes, three days and five hours, gives 3 days.
		if (minutes < 7 * 24 * 60) return context.getString(R.string.time_days_ago, minutes / (24 * 60));
		// The first ten characters of the pattern are the yyyy-MM-dd date.
		return localTime.substring(0, 10);
	}
}
