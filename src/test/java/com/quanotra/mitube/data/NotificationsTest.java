/*
 * Robolectric tests of the notification list, the unread counts, push handling and relative times.
 * They run against a web-service stub whose seed holds extra unread notifications. Each test gets
 * a freshly built MainListActivity and the notification manager from Public, and most tests log in
 * through the login screen first. The list checks build each row view from the ListView's adapter.
 * Adapter refreshes are detected from the broadcasts the application has sent.
 */
package com.quanotra.mitube.data;

import static com.quanotra.mitube.StubServer.drain;
import static com.quanotra.mitube.StubServer.logIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.mitube.MainListActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.StubServer;
import com.quanotra.mitube.interfaces.MTIntentService;
import com.quanotra.mitube.interfaces.Public;
import com.quanotra.mitube.interfaces.Times;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	/**
	 * seed() indexes this by i % 6, so the added notifications i = 0..13 cycle through these
	 * types: reply, willreply, follow, help, notify, broadcast, then again from reply, ending with
	 * reply and willreply.
	 */
	private static final String[] TYPES = { "reply", "willreply", "follow", "help", "notify", "broadcast" };
	@Rule
	public StubServer stub = new StubServer(seed());
	private Application app = RuntimeEnvironment.getApplication();
	private MainListActivity a;
	private AppDataNotification mgr;

	// The example seed with 14 more unread notifications for Ann (16 in all), the newest 5 minutes old
	private static String seed() {
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json"))));
			JSONArray notes = seed.getJSONArray("notifications");
			// Ages: i = 13 is 5 minutes old and each lower i is 3 minutes older, so i = 12 is 8
			// minutes and i = 0 is 5 + 13 × 3 = 44 minutes. Ids run from 10 to 23, so the higher
			// ids are the newer ones.
			for (int i = 0; i < 14; i++) {
				String type = TYPES[i % 6];
				// even ones in the ISO form, odd ones space-separated
				SimpleDateFormat f = new SimpleDateFormat(i % 2 == 0 ? "yyyy-MM-dd'T'HH:mm:ss'Z'" : "yyyy-MM-dd HH:mm:ss", Locale.US);
				f.setTimeZone(TimeZone.getTimeZone("UTC"));
				JSONObject n = new JSONObject().put("id", 10 + i).put("user", "u1").put("type", type).put("actor", "u2").put("read", false)
						.put("created", f.format(new Date(System.currentTimeMillis() - (5 + (13 - i) * 3) * 60000L)));
				// i % 6 of 4 or 5 are the notify and broadcast types, which carry a system text
				// instead of want, reply and sub-reply fields.
				if (i % 6 >= 4) {
					n.put("system", "Maintenance " + i);
				} else {
					// Only i = 6 points at share s1 instead of want w1, and sub_reply is true from
					// i = 6 onwards.
					n.put(i == 6 ? "share_id" : "want_id", i == 6 ? "s1" : "w1").put("reply_id", "r1").put("sub_reply", i >= 6);
				}
				notes.put(n);
			}
			File file = File.createTempFile("seed", ".json");
			Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
			return file.getPath();
		} catch (Exception e) {
			// The exception is wrapped as unchecked so that seed() can run inside a field
			// initializer.
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void start() {
		a = Robolectric.buildActivity(MainListActivity.class).setup().get();
		mgr = Public.getNotificationMgr(a);
	}

	private String row(ListAdapter adapter, int position, int view) {
		View row = adapter.getView(position, null, null);
		return ((TextView) row.findViewById(view)).getText().toString();
	}

	/**
	 * True once the application has sent any BC_REFRESH_NOTIFICATION_ADAPTER broadcast during this
	 * test.
	 */
	private boolean refreshed() {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (i.getAction().equals("BC_REFRESH_NOTIFICATION_ADAPTER")) return true;
		}
		return false;
	}

	@Test
	public void listPagesAndHistory() throws Exception {
		// logged out, nothing is asked for
		mgr.loadNotificationsList(true);
		drain();
		// No refresh broadcast means the load made while logged out gave the adapter nothing.
		assertFalse(refreshed());

		logIn(a, "ann@example.com", "apple");
		ListAdapter list = ((ListView) a.findViewById(R.id.notificationList)).getAdapter();
		// Login fills the first page: 10 of the 16 unread notifications.
		assertEquals(10, list.getCount());
		// Rows run newest first, so row k is the added notification i = 13 − k. Row 0 is the
		// willreply of i = 13, 5 minutes old. Row 1 is the reply of i = 12, which is a sub-reply
		// and 8 minutes old.
		assertEquals(a.getString(R.string.notification_type_reply_later, "Bob"), row(list, 0, R.id.notificationTitle));
		assertEquals(a.getString(R.string.time_minutes_ago, 5), row(list, 0, R.id.notificationTime));
		assertEquals(a.getString(R.string.notification_type_sub_reply_request, "Bob", "Ann"), row(list, 1, R.id.notificationTitle));
		assertEquals(a.getString(R.string.time_minutes_ago, 8), row(list, 1, R.id.notificationTime));
		// Rows 2 and 3 are the broadcast (i = 11) and the notify (i = 10); each is titled by its
		// kind and shows its system text.
		assertEquals(a.getString(R.string.notification_title_system_broadcast), row(list, 2, R.id.notificationTitle));
		assertEquals("Maintenance 11", row(list, 2, R.id.notificationContent));
		assertEquals(a.getString(R.string.notification_title_system_notify), row(list, 3, R.id.notificationTitle));
		assertEquals(a.getString(R.string.notification_type_help, "Bob"), row(list, 4, R.id.notificationTitle));
		assertEquals(a.getString(R.string.notification_type_follow, "Bob"), row(list, 5, R.id.notificationTitle));
		// Row 7 is i = 6, the only reply about share s1, so it takes the sub-reply-on-share title.
		assertEquals(a.getString(R.string.notification_type_sub_reply_share, "Bob", "Cid"), row(list, 7, R.id.notificationTitle));

		// the end of the list loads the next page, then no more
		row(list, 9, R.id.notificationTitle);
		drain();
		// 16 is the first 10 plus the remaining 6: rows 10 to 13 are i = 3 down to 0, and rows 14
		// and 15 are the seed's own two notifications.
		assertEquals(16, list.getCount());
		// Row 13 is i = 0, a reply with sub_reply false, so it gets the plain reply title.
		assertEquals(a.getString(R.string.notification_type_reply, "Bob"), row(list, 13, R.id.notificationTitle));
		assertFalse(mgr.hasMoreData());
		// Showing the last row after the end leaves the count at 16.
		row(list, 15, R.id.notificationTitle);
		drain();
		assertEquals(16, list.getCount());

		// Switching to history reloads from the first page. The count drops back to 10, more data
		// is reported, and row 0 is still the newest notification.
		mgr.switchDataModeToHistory();
		drain();
		assertEquals(10, list.getCount());
		assertTrue(mgr.hasMoreData());
		assertEquals(a.getString(R.string.notification_type_reply_later, "Bob"), row(list, 0, R.id.notificationTitle));
	}

	@Test
	public void unreadCountAndBadge() throws Exception {
		logIn(a, "ann@example.com", "apple");
		// the first page is read now
		mgr.loadNewNotificationCount();
		drain();
		// 6 is the 16 unread minus the 10 on the first page that was shown at login.
		assertEquals(6, mgr.getNewCount());
		mgr.setDeviceConnectionCount(3);
		// In the unread mode the total is unread notifications plus device connections: 6 + 3 = 9.
		assertEquals(9, mgr.getTotalNotificationCount());
		mgr.switchDataModeToHistory();
		mgr.setDeviceConnectionCount(2);
		// In history mode only the device connection count, 2, makes up the total.
		assertEquals(2, mgr.getTotalNotificationCount());
		mgr.resetNotificationCount();
		assertEquals(0, mgr.getTotalNotificationCount());
	}

	/**
	 * Sends a push broadcast whose extras come in key, value pairs; an odd count throws. It idles
	 * the main looper so the receiver starts the intent service, and checks that a wake lock is
	 * held until handleIntent finishes. It returns how many notifications have been posted so far.
	 */
	private int push(String... extras) {
		Intent msg = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < extras.length; i += 2) msg.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(msg);
		shadowOf(a.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Robolectric.buildIntentService(MTIntentService.class, service).create().handleIntent();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).size();
	}

	@Test
	public void pushMessages() throws Exception {
		logIn(a, "ann@example.com", "apple");
		// A message for another user id and an empty message post nothing; only the message for u1
		// with text adds a notification.
		assertEquals(0, push("user_id", "u2", "message", "Hi"));
		assertEquals(0, push("user_id", "u1", "message", ""));
		assertEquals(1, push("user_id", "u1", "message", "Bob follows you"));
		android.app.Notification posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		// The posted notification's tap intent carries the flag that opens the notification page.
		// Starting MainListActivity with it must show the notification list.
		assertTrue(open.getBooleanExtra("INTENT_TAG_LAUNCH_NEW_NOTIFICATION_PAGE", false));
		MainListActivity opened = Robolectric.buildActivity(MainListActivity.class, open).setup().get();
		assertNotNull(opened.findViewById(R.id.notificationList));

		// A DEVICE_STATE push is rebroadcast as BC_REFRESH_DEVICE_CONNECTION with the device
		// extra; this reads the last broadcast that was sent.
		push("DEVICE_STATE", "online", "device", "cam1");
		Intent state = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("BC_REFRESH_DEVICE_CONNECTION", state.getAction());
		assertEquals("cam1", state.getStringExtra("device"));
	}

	@Test
	public void relativeTimes() {
		// calcTimeTillNow is given local times formatted in the JVM's default zone.
		SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		long now = System.currentTimeMillis();
		assertEquals(a.getString(R.string.time_just_now), Times.calcTimeTillNow(a, local.format(new Date(now))));
		// The extra minute past 3 hours and past 2 days keeps each case clearly beyond its
		// boundary.
		assertEquals(a.getString(R.string.time_hours_ago, 3), Times.calcTimeTillNow(a, local.format(new Date(now - 3 * 3600000L - 60000))));
		assertEquals(a.getString(R.string.time_days_ago, 2), Times.calcTimeTillNow(a, local.format(new Date(now - 2 * 86400000L - 60000))));
		// A time 30 days old shows as its date, the first 10 characters in "yyyy-MM-dd" form.
		String old = local.format(new Date(now - 30 * 86400000L));
		assertEquals(old.substring(0, 10), Times.calcTimeTillNow(a, old));
		// Text that does not parse gives "" rather than an exception.
		assertEquals("", Times.utcTimeToLocal("yesterday", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
	}
}
