/*
 * Drives the login parts of the list screen against StubServer, a JUnit rule that answers the
 * app's server calls: email login and the fields restored afterwards, server error codes,
 * registration through RegisterActivity, the forgot-password page, and Facebook and Google
 * sign-in. drain() runs after each action whose result arrives later, before anything is asserted
 * on it. Facebook state lives in static fields, so every test ends with a logout.
 */
package com.quanotra.mitube.ui;

import static com.quanotra.mitube.StubServer.drain;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.quanotra.mitube.MainListActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.RegisterActivity;
import com.quanotra.mitube.StubServer;
import com.quanotra.mitube.VerifyEmailActivity;
import com.quanotra.mitube.WebActivity;
import com.quanotra.mitube.data.FacebookMessage;
import com.quanotra.mitube.interfaces.Public;
import com.quanotra.mitube.interfaces.auth.Account;
import com.quanotra.mitube.objects.FacebookUtils;

import java.util.Date;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The rule gives each test its own server, which the test can also call directly through
	 * stub.call.
	 */
	@Rule
	public StubServer stub = new StubServer();
	private MainListActivity a;

	@Before
	public void start() {
		a = Robolectric.buildActivity(MainListActivity.class).setup().get();
	}

	@After
	public void facebookLogout() {
		// AccessToken keeps the current token in a static field, so without this a token set by
		// one test would still be current in the next.
		FacebookUtils.logout();
	}

	private void type(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void logIn(String email, String password) throws Exception {
		StubServer.logIn(a, email, password);
	}

	private Account account() {
		return Public.getAccount(a);
	}

	/**
	 * Failed logins report through an alert dialog, so this reads the message of the latest one.
	 */
	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void facebookUser(String... permissions) {
		// The token never expires and carries only the given permissions; its user id matches the
		// profile's id, which GraphRequest requires before it answers.
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb1", Set.of(permissions), new Date(Long.MAX_VALUE)));
		Profile.setCurrentProfile(new Profile("fb1", "Fay", "fay@example.com"));
	}

	@Test
	public void emailLoginAndRestore() throws Exception {
		type(R.id.editUsername, "ann@example.com");
		// With only an email typed, login stays disabled.
		assertFalse(a.findViewById(R.id.button_login).isEnabled());
		logIn("ann@example.com", "apple");
		assertTrue(account().isLogin());
		assertEquals("Ann", account().getAccountInfo().userName);
		// The latest dialog must be closed once the login has succeeded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// logged out again, the screen gives back the last email and code
		account().updateLogin(false, "");
		a = Robolectric.buildActivity(MainListActivity.class).setup().get();
		EditText password = a.findViewById(R.id.editPassword);
		assertEquals("ann@example.com", ((EditText) a.findViewById(R.id.editUsername)).getText().toString());
		// The restored password field holds the MD5 of the password, not the password, and that
		// alone is enough to enable login.
		assertEquals(Account.md5("apple"), password.getText().toString());
		assertTrue(a.findViewById(R.id.button_login).isEnabled());
		password.requestFocus();
		// Focusing the field clears the stored hash so a new password can be typed.
		assertEquals("", password.getText().toString());
	}

	@Test
	public void loginErrors() throws Exception {
		logIn("ann@example.com", "pear");
		// Each account on the server gives a different outcome: a wrong password shows
		// error_failed_login, the second account answers with EM0013, and the third opens
		// VerifyEmailActivity with its email and stays logged out.
		assertEquals(a.getString(R.string.error_failed_login), alert());
		logIn("cid@example.com", "cherry");
		assertEquals(a.getString(R.string.EM0013), alert());
		logIn("bob@example.com", "banana");
		Intent verify = shadowOf(a).getNextStartedActivity();
		assertEquals(VerifyEmailActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals("bob@example.com", verify.getStringExtra("INTENT_TAG_EMAIL"));
		assertFalse(account().isLogin());
	}

	@Test
	public void registerThenLogIn() throws Exception {
		a.findViewById(R.id.textCreateAccount).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The register screen is started for result with request code 200.
		assertEquals(200, started.requestCode);
		// a cancelled screen logs nobody in
		Intent back = new Intent().putExtra(LoginAdapter.AR_FIELD_USERNAME, "ann@example.com").putExtra(LoginAdapter.AR_FIELD_PASSWORD, "apple");
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, back);
		// Not even a toast, although the cancelled result carries credentials.
		assertNull(ShadowToast.getTextOfLatestToast());
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
		((EditText) reg.findViewById(R.id.registerEmail)).setText("ann@example.com");
		((EditText) reg.findViewById(R.id.registerPassword)).setText("durian");
		((EditText) reg.findViewById(R.id.registerName)).setText("Dan");
		reg.findViewById(R.id.buttonRegister).performClick();
		drain();
		// a taken email keeps the space before its code
		assertEquals("The account could not be created: EM0005", ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.registerEmail)).setText("dan@example.com");
		reg.findViewById(R.id.buttonRegister).performClick();
		drain();
		// A successful register finishes the screen; Robolectric does not hand its result back, so
		// the test passes it to the list screen by hand.
		assertTrue(reg.isFinishing());

		shadowOf(a).receiveResult(started.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(a.getString(R.string.successful_register), ShadowToast.getTextOfLatestToast());
		drain();
		// a new account is not verified yet
		assertEquals(VerifyEmailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Verifies the new account directly on the server so the email login that follows can
		// succeed.
		stub.call("GET", "verify?email=dan@example.com", null, null);
		logIn("dan@example.com", "durian");
		assertEquals("Dan", account().getAccountInfo().userName);
	}

	@Test
	public void forgotPasswordPage() {
		a.findViewById(R.id.textViewForget).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		// The page opens in WebActivity, titled with login_forgot_password, whose WebView is the
		// first child of the content view and loads forgotPassword with language=en.
		assertEquals(a.getString(R.string.login_forgot_password), web.getTitle().toString());
		android.webkit.WebView view = (android.webkit.WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://test.app.example/m/forgotPassword?language=en", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void facebookLogin() throws Exception {
		// nobody is signed in through the stand-in
		a.findViewById(R.id.buttonLoginFacebook).setActivated(true);
		a.findViewById(R.id.buttonLoginFacebook).performClick();
		drain();
		// With no current token the click turns the button's activated state off.
		assertFalse(a.findViewById(R.id.buttonLoginFacebook).isActivated());

		facebookUser("public_profile");
		a.findViewById(R.id.buttonLoginFacebook).performClick();
		drain();
		// A token with only public_profile is refused: the user sees error_failed_login and the
		// current token is cleared.
		assertEquals(a.getString(R.string.error_failed_login), alert());
		assertNull(AccessToken.getCurrentAccessToken());

		facebookUser("email");
		a.findViewById(R.id.buttonLoginFacebook).performClick();
		drain();
		assertTrue(account().isLogin());
		// With the email permission the login succeeds as account type 3 and takes the profile's
		// email.
		assertEquals(3, account().getAccountInfo().accountType);
		assertEquals("fay@example.com", account().getAccountInfo()._email);
	}

	@Test
	public void googleLoginWithConsent() throws Exception {
		ShadowAccountManager accounts = shadowOf(AccountManager.get(a));
		android.accounts.Account gil = new android.accounts.Account("gil@example.com", "com.google");
		// One Google account and its authenticator are registered so that the click has an account
		// to ask a token for.
		accounts.addAccount(gil);
		accounts.addAuthenticator("com.google");
		a.findViewById(R.id.buttonLoginGoogle).performClick();
		drain();
		ShadowActivity.IntentForResult consent = shadowOf(a).getNextStartedActivityForResult();
		// No token is granted yet, so the app starts the consent screen for result with code 9000
		// and stays logged out.
		assertEquals(9000, consent.requestCode);
		assertFalse(account().isLogin());

		// The token is granted for the oauth2:email scope before the consent result arrives, so
		// the retry after drain finds it and logs in as account type 2.
		AccountManager.get(a).setAuthToken(gil, "oauth2:email", "g-token");
		shadowOf(a).receiveResult(consent.intent, Activity.RESULT_OK, null);
		drain();
		assertTrue(account().isLogin());
		assertEquals(2, account().getAccountInfo().accountType);
		assertEquals("gil@example.com", account().getAccountInfo()._email);
	}

	@Test
	public void facebookUtils() throws Exception {
		// Nothing is connected at the start because the logout after each test leaves no current
		// token.
		assertFalse(FacebookUtils.hasPublishPermission());
		assertFalse(FacebookUtils.isConnected());
		FacebookMessage msg = new FacebookMessage("Trip", "Taipei", "http://img.example/p.jpg", "http://mitube.example/w1");
		facebookUser("email");
		FacebookUtils.sendMessage(msg);
		// Without publish_actions the post is refused, so FEED stays empty.
		drain();
		assertTrue(GraphRequest.FEED.isEmpty());

		facebookUser("email", "publish_actions");
		assertTrue(FacebookUtils.hasPublishPermission());
		assertTrue(FacebookUtils.isConnected());
		FacebookUtils.sendMessage(msg);
		final org.json.JSONObject[] me = new org.json.JSONObject[1];
		// The me result arrives in the callback and is copied out so it can be checked after
		// drain.
		FacebookUtils.requestUserInfo(a, (object, response) -> {
			me[0] = object;
			assertEquals(3, FacebookUtils.parseUserInfo(response).accountType);
		});
		drain();
		// The message joins the first two strings with a newline, and the link is the fourth
		// argument.
		assertEquals("Trip\nTaipei", GraphRequest.FEED.get(0).getString("message"));
		assertEquals("http://mitube.example/w1", GraphRequest.FEED.get(0).getString("link"));
		assertEquals("fay@example.com", me[0].getString("email"));

		FacebookUtils.sendMessageWithDialog(a, "http://mitube.example/w1");
		// The dialog variant starts an activity whose data ends with the link, URL-encoded as the
		// u parameter.
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("u=http%3A%2F%2Fmitube.example%2Fw1"));
		FacebookUtils.logout();
		assertFalse(FacebookUtils.isConnected());
		// A null response parses to account type 0 instead of throwing.
		assertEquals(0, FacebookUtils.parseUserInfo(null).accountType);
	}
}
