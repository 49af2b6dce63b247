/*
 * doInBackground calls send for each sub-url in order and skips those that throw, and
 * onPostExecute hands the collected bodies to the listener in that same order. send also accepts a
 * method, content type and body, though doInBackground uses only GET with none. setContext must be
 * called before execute, since send reads the auth string through that context.
 */
package com.quanotra.mitube.interfaces.http;

import android.content.Context;
import android.os.AsyncTask;

import com.quanotra.mitube.interfaces.Public;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * GETs each url of its params with the account's auth string and hands every answer to the
 * listener on the UI thread.
 */
public class HttpAccess extends AsyncTask<HttpParam, Void, ArrayList<String>> {
	private Context _context;
	/**
	 * Used only in log messages.
	 */
	private int _tag;
	private OnParseJsonListener _listener;

	public interface OnParseJsonListener {
		void onParse(String json);
	}

	public void setContext(Context con) {
		_context = con;
	}

	public void setTag(int tag) {
		_tag = tag;
	}

	public void setOnParseJsonListener(OnParseJsonListener listener) {
		_listener = listener;
	}

	@Override
	protected ArrayList<String> doInBackground(HttpParam... params) {
		ArrayList<String> answers = new ArrayList<String>();
		for (HttpParam p : params) {
			for (HttpParam.HttpSubParam sub : p.params) {
				try {
					// A failed url is dropped, so the listener gets fewer answers and cannot tell
					// which one is missing.
					answers.add(send(_context, "GET", sub.url, null, null));
				} catch (IOException e) {
					Public.LogE("HttpAccess " + _tag + ": " + sub.url + " failed: " + e);
				}
			}
		}
		return answers;
	}

	@Override
	protected void onPostExecute(ArrayList<String> answers) {
		// Without a listener the answers are discarded.
		if (_listener == null) return;
		for (String json : answers) {
			_listener.onParse(json);
		}
	}

	/**
	 * Sends one request with the account's auth string and returns the answer's body, error
	 * answers included.
	 */
	static String send(Context con, String method, String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		// 15 seconds to connect and 30 to read before an IOException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		String auth = Public.getAccount(con).getAuth();
		// An empty auth string sends no Authorization header.
		if (!auth.isEmpty()) conn.setRequestProperty("Authorization", auth);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		// Example: a 404 answer returns its error body like any other, so callers must read
		// success from the body.
		InputStream in = (conn.getResponseCode() < 400) ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// With no stream to read the method returns "".
		if (in != null) copy(in, buf);
		conn.disconnect();
		return buf.toString("UTF-8");
	}

	// Copies the stream to its end and closes it
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[8192];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
		// Only the input is closed; the output stays open for the caller.
		in.close();
	}
}
