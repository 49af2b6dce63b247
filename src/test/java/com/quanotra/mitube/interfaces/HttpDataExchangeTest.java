/*
 * Robolectric tests of the app's web-service calls, run against the web-service stub of the
 * StubServer rule. Before each test the account logs in as u1 with a plain password, keeps the
 * parsed auth and loads the profile. Each test then drives HttpDataExchangeLite and checks the
 * outcome by querying the stub directly with that auth. Calls that change data run asynchronously,
 * so each server-side check comes after drain.
 */
package com.quanotra.mitube.interfaces;

import static com.quanotra.mitube.StubServer.drain;
import static org.junit.Assert.*;

import android.content.Context;

import com.quanotra.mitube.MainListActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.StubServer;
import com.quanotra.mitube.interfaces.auth.Account;
import com.quanotra.mitube.interfaces.json.MTJsonObject;
import com.quanotra.mitube.objects.Want;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HttpDataExchangeTest {
	/**
	 * The code the account is expected to hold after the failed login in loginErrorCodes; it is
	 * also the password for direct calls as that account in bobsNewTypes.
	 */
	private static final String BANANA = "72b302bf297a228a75730123efef7c41";
	@Rule
	public StubServer stub = new StubServer();
	private Context ctx = RuntimeEnvironment.getApplication();
	private Account account;
	private String ann;

	/**
	 * Builds account info of type 1 for the email, waits up to 20 seconds for the login task and
	 * returns its returnStr: the answer body on success, else the error code.
	 */
	private String login(String email, boolean isMD5, String code) throws Exception {
		Account.AccountInfo info = new Account.AccountInfo();
		info.accountType = 1;
		info._email = email;
		return account.login(ctx, isMD5, info, code).get(20, TimeUnit.SECONDS).returnStr;
	}

	@Before
	public void logIn() throws Exception {
		// Clearing wla makes PostData's onPostExecute drop the login and profile results instead
		// of passing them to a login screen left by another test.
		MainListActivity.wla = null;
		account = Public.getAccount(ctx);
		// updateLogin marks the account logged in with the auth parsed from the answer body, and
		// isLogin confirms it.
		account.updateLogin(true, account.parseAuthStr(login("ann@example.com", false, "apple")));
		assertTrue(account.isLogin());
		// The profile must parse and set the id to u1; that auth is then kept for the direct
		// calls.
		assertTrue(account.parseProfile(account.getMyProfile(ctx).get(20, TimeUnit.SECONDS).returnStr));
		assertEquals("u1", account.getAccountInfo()._id);
		ann = account.getAuth();
	}

	private JSONObject get(String path) throws Exception {
		return stub.call("GET", path, ann, null);
	}

	private String bobsNewTypes() throws Exception {
		// Calls the stub's verify path for the account, lists its new notifications with its own
		// auth and returns their types joined by single spaces, in the stub's order.
		stub.call("GET", "verify?email=bob@example.com", null, null);
		JSONArray list = stub.call("GET", "notifications?filter=new&summary=false", stub.auth("bob@example.com", BANANA), null).getJSONArray("notifications");
		String types = "";
		for (int i = 0; i < list.length(); i++) types += list.getJSONObject(i).getString("type") + " ";
		return types.trim();
	}

	@Test
	public void loginErrorCodes() throws Exception {
		// A wrong password and the other two seeded accounts each give a different code from the
		// stub.
		assertEquals("EM0011", login("ann@example.com", false, "pear"));
		assertEquals("EM0013", login("cid@example.com", false, "cherry"));
		assertEquals("EM0017", login("bob@example.com", false, "banana"));
		// the stored code is the MD5 code and logs in as it is
		assertEquals(BANANA, account.getSecCode());
		// After the verify call, the stored code logs in with isMD5 true and yields a non-empty
		// auth.
		stub.call("GET", "verify?email=bob@example.com", null, null);
		assertNotEquals("", account.parseAuthStr(login("bob@example.com", true, account.getSecCode())));
	}

	@Test
	public void followAndReplyLater() throws Exception {
		Want w = new Want();
		w.getDataFromJSONObject(new MTJsonObject(get("wants/w2").getJSONObject("want").toString()));
		// Saving the want lets the follow call update this very object locally before any request
		// completes, as the next asserts check.
		Public.getDataMgr(ctx).saveWant(w);

		HttpDataExchangeLite.sendFollowRequestToServer(ctx, "w2");
		assertTrue(w._statusToMe._following);
		assertEquals(1, w._followCount);
		drain();
		// After drain the stub counts the follow too.
		assertEquals(1, get("wants/w2").getJSONObject("want").getInt("total_follows"));
		HttpDataExchangeLite.addToReplyLaterList(ctx, "w2");
		assertTrue(Public.getWantsMgr(ctx).data("w2")._statusToMe._replyLater);
		drain();
		assertTrue(get("wants/w2").getJSONObject("want").getJSONObject("status_to_me").getBoolean("reply_later"));
		// Both actions notified the other account, newest first, so willreply comes before follow.
		assertEquals("willreply follow", bobsNewTypes());

		// A second follow call turns the follow off and removing from reply later clears that
		// flag: the local object changes at once and the stub only after drain.
		HttpDataExchangeLite.sendFollowRequestToServer(ctx, "w2");
		HttpDataExchangeLite.removeFromReplyLaterList(ctx, "w2");
		assertFalse(w._statusToMe._following || w._statusToMe._replyLater);
		assertEquals(0, w._followCount);
		drain();
		JSONObject want = get("wants/w2").getJSONObject("want");
		assertEquals(0, want.getInt("total_follows"));
		assertFalse(want.getJSONObject("status_to_me").getBoolean("reply_later"));
	}

	@Test
	public void reportsAndHelpful() throws Exception {
		// Each report goes to its item's own path with a reason; after drain each item's
		// status_to_me.reporting is true for u1.
		HttpDataExchangeLite.reportAWant(ctx, "w2", "spam");
		HttpDataExchangeLite.reportAShare(ctx, "s1", "wrong");
		HttpDataExchangeLite.reportAReply(ctx, "r1", "rude");
		drain();
		assertTrue(get("wants/w2").getJSONObject("want").getJSONObject("status_to_me").getBoolean("reporting"));
		assertTrue(get("shares/s1").getJSONObject("share").getJSONObject("status_to_me").getBoolean("reporting"));
		assertTrue(get("replies/r1").getJSONObject("reply").getJSONObject("status_to_me").getBoolean("reporting"));

		// The cancel calls clear each reporting flag; addToHelpful marks reply r1 helpful and
		// gives the other account a help notification.
		HttpDataExchangeLite.cancelReportAWant(ctx, "w2");
		HttpDataExchangeLite.cancelReportAShare(ctx, "s1");
		HttpDataExchangeLite.cancelReport(ctx, "r1");
		HttpDataExchangeLite.addToHelpful(ctx, "r1");
		drain();
		assertFalse(get("wants/w2").getJSONObject("want").getJSONObject("status_to_me").getBoolean("reporting"));
		assertFalse(get("shares/s1").getJSONObject("share").getJSONObject("status_to_me").getBoolean("reporting"));
		JSONObject reply = get("replies/r1").getJSONObject("reply");
		assertFalse(reply.getJSONObject("status_to_me").getBoolean("reporting"));
		assertTrue(reply.getBoolean("helpful"));
		assertEquals("help", bobsNewTypes());
	}

	@Test
	public void deletesOfOwnPostsOnly() throws Exception {
		// The reply and the want are gone afterwards, answered with EM0002, but share s1 remains.
		HttpDataExchangeLite.deleteAReply(ctx, "r2");
		HttpDataExchangeLite.sendDeleteWantRequestToServer(ctx, "w1");
		HttpDataExchangeLite.sendDeleteShareRequestToServer(ctx, "s1");
		drain();
		assertEquals("EM0002", get("replies/r2").getString("code"));
		assertEquals("EM0002", get("wants/w1").getString("code"));
		assertEquals("s1", get("shares/s1").getJSONObject("share").getString("id"));
	}

	@Test
	public void profileUpdatesAndViews() throws Exception {
		// The name and country land in the user's name and locate_country fields; the attachment
		// view raises the view count of w1's attachment to 4.
		HttpDataExchangeLite.updateUserName(ctx, "Annie");
		HttpDataExchangeLite.updateUserCountryCode(ctx, "JP");
		HttpDataExchangeLite.postAttachmentView(ctx, "a1");
		drain();
		JSONObject me = get("me").getJSONObject("user");
		assertEquals("Annie", me.getString("name"));
		assertEquals("JP", me.getString("locate_country"));
		assertEquals(4, get("wants/w1").getJSONObject("want").getJSONObject("attachment").getInt("total_views"));

		// A portrait url is stored as the photo exactly as given.
		HttpDataExchangeLite.updateUserPortrait(ctx, "http://img.example/ann.jpg");
		drain();
		assertEquals("http://img.example/ann.jpg", get("me").getJSONObject("user").getString("photo"));

		File png = File.createTempFile("portrait", ".png");
		Files.write(png.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		// The file goes up as the new portrait. The photo url then ends in .png, taken from the
		// file's name, and serves the same bytes back.
		HttpDataExchangeLite.updatePortrait(ctx, png.getPath());
		drain();
		String photo = get("me").getJSONObject("user").getString("photo");
		assertTrue(photo.endsWith(".png"));
		java.io.InputStream in = new java.net.URL(photo).openStream();
		assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
	}

	@Test
	public void guardsSendNothing() throws Exception {
		// An empty reply id and a want id missing from the local store each show the
		// invalid-user-info toast.
		HttpDataExchangeLite.addToHelpful(ctx, "");
		assertEquals(ctx.getString(R.string.string_invalid_user_info), ShadowToast.getTextOfLatestToast());
		HttpDataExchangeLite.sendFollowRequestToServer(ctx, "w9");
		assertEquals(ctx.getString(R.string.string_invalid_user_info), ShadowToast.getTextOfLatestToast());

		Want w = new Want();
		w.getDataFromJSONObject(new MTJsonObject(get("wants/w2").getJSONObject("want").toString()));
		Public.getDataMgr(ctx).saveWant(w);
		// After logout both calls show the login-first toast; after drain the local want and the
		// stub are still unchanged.
		account.updateLogin(false, "");
		HttpDataExchangeLite.sendFollowRequestToServer(ctx, "w2");
		HttpDataExchangeLite.reportAWant(ctx, "w2", "spam");
		assertEquals(ctx.getString(R.string.string_login_first), ShadowToast.getTextOfLatestToast());
		assertFalse(w._statusToMe._following);
		drain();
		JSONObject want = get("wants/w2").getJSONObject("want");
		assertEquals(0, want.getInt("total_follows"));
		assertFalse(want.getJSONObject("status_to_me").getBoolean("reporting"));
	}
}
