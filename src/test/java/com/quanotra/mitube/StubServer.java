/*
 * A JUnit rule that starts the web-service stub from a seed file before each test and stops it
 * afterwards. Tests use drain to let queued AsyncTasks and their UI callbacks finish, logIn to go
 * through the login screen, and call or auth to query the stub directly.
 */
package com.quanotra.mitube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import stub.WebServiceStub;

/**
 * Runs the web service stand-in from the example seed; the app reaches it through the JVM's proxy
 * settings.
 */
public class StubServer extends ExternalResource {
	public WebServiceStub server;
	private String _seed;

	public StubServer() {
		this("stubs/server/seed.json");
	}

	public StubServer(String seed) {
		_seed = seed;
	}

	@Override
	protected void before() throws Exception {
		server = WebServiceStub.start(_seed, 0);
		// The proxy properties are set only after start, because the stub's port is known only
		// then; after() clears them again.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.port()));
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	// Waits for the tasks started so far and runs what they hand to the UI thread, a few rounds deep
	public static void drain() throws Exception {
		// Each round submits an empty task and waits for it. AsyncTask.execute runs tasks one
		// after another, so by then the tasks queued earlier have also finished. Idling the main
		// looper then runs their UI callbacks, which may queue further tasks, so there are five
		// rounds. A wait longer than 20 seconds throws TimeoutException.
		for (int i = 0; i < 5; i++) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... v) {
					return null;
				}
			}.execute().get(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// Logs in through the login screen
	public static void logIn(Activity a, String email, String password) throws Exception {
		((EditText) a.findViewById(R.id.editUsername)).setText(email);
		((EditText) a.findViewById(R.id.editPassword)).setText(password);
		// The click uses the texts set just above, and drain lets the login and anything it starts
		// complete.
		a.findViewById(R.id.button_login).performClick();
		drain();
	}

	// A request straight to the stand-in
	public JSONObject call(String method, String path, String auth, String form) throws Exception {
		// Connects to the stub's port directly rather than through the proxy, under the same
		// /mitubews/v1/ prefix that the app's paths use.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/mitubews/v1/" + path).openConnection();
		c.setRequestMethod(method);
		if (auth != null) c.setRequestProperty("Authorization", auth);
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// For status 400 and above the error stream is read, so an error answer's JSON, with its
		// "code", still comes back instead of an exception.
		InputStream in = (c.getResponseCode() < 400) ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return new JSONObject(out.toString("UTF-8"));
	}

	public String auth(String email, String md5) throws Exception {
		// Logs in with the given code as the password in a form body and returns the answer's
		// "auth"; the email and code are not URL-encoded.
		return call("POST", "login", null, "account_type=1&email=" + email + "&password=" + md5).getString("auth");
	}
}
