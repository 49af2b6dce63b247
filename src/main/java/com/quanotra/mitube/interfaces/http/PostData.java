/*
 * Runs one web-service request off the UI thread. doInBackground maps the request type to a server
 * path, fills each {key} placeholder from the params and puts the remaining params in a query
 * string or form body. It then sends the request through HttpAccess and parses the answer as JSON.
 * Only an answer whose "error" field is false counts as success. onPostExecute hands the login
 * (100) and profile (200) results to the main activity's login adapter. setContext and
 * setHttpRequestType must be called before execute, because doInBackground reads both fields.
 */
package com.quanotra.mitube.interfaces.http;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.quanotra.mitube.MainListActivity;
import com.quanotra.mitube.interfaces.json.MTJsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Sends one request of the web service, chosen by PostParam._t, with the method set by
 * setHttpRequestType (POST by default).
 */
public class PostData extends AsyncTask<PostData.PostParam, Void, PostData.PostResult> {
	private static final String BASE_URL = "http://api.example/mitubews/v1/";
	/**
	 * Marks every part in multipart() and is named again in the content type of type 700, so the
	 * receiver can split the body.
	 */
	private static final String BOUNDARY = "MiTubeFormBoundary";

	/**
	 * Passed to every HttpAccess.send call; it stays null until setContext is called.
	 */
	private Context _context;
	/**
	 * Applies to every type except 700: "POST" sends the non-path params as a form body, and any
	 * other method appends them to the url with no body.
	 */
	private String _httpRequestType = "POST";

	/**
	 * _t selects the path through path(); param keys are matched against that path's {key}
	 * placeholders and are turned into text with String.valueOf.
	 */
	public static class PostParam {
		public int _t;
		public Map<Object, Object> param;
	}

	/**
	 * returnStr is the answer's body on success, else the error code of the answer.
	 */
	public static class PostResult {
		public int _t;
		public boolean returnResult;
		public String returnStr;

		public PostResult(int t, boolean result, String str) {
			_t = t;
			returnResult = result;
			returnStr = str;
		}
	}

	public void setContext(Context con) {
		_context = con;
	}

	public void setHttpRequestType(String type) {
		_httpRequestType = type;
	}

	// The server path of each request type; {key} takes the param of that name
	private static String path(int t) {
		// Several types share one path: 200 and 2100 both give "me", and 1200 and 1300 both give
		// the reply-later path. Only their params, the request method and onPostExecute (which
		// reacts to 200 but not to 2100) tell them apart.
		switch (t) {
			case 100: return "login";
			case 110: return "register";
			case 200: case 2100: return "me";
			case 700: return "me/portrait";
			case 500: return "wants/{want_id}/follow";
			case 1200: case 1300: return "wants/{want_id}/replylater";
			case 800: return "wants/{want_id}/report";
			case 1500: return "wants/{want_id}";
			case 900: case 1100: return "replies/{reply_id}/report";
			case 1000: return "replies/{reply_id}";
			case 1700: return "shares/{share_id}/report";
			case 1800: return "shares/{share_id}";
			case 710: return "attachments/{attachment_id}/view";
		}
		// An unknown type gives null, and doInBackground turns that into a failed result with an
		// empty returnStr without sending anything.
		return null;
	}

	@Override
	protected PostResult doInBackground(PostParam... params) {
		PostParam p = params[0];
		String path = path(p._t);
		if (path == null) return new PostResult(p._t, false, "");
		// A null map counts as no params, so a path with a placeholder then keeps its literal
		// {key} text in the url.
		Map<Object, Object> param = (p.param == null) ? new HashMap<Object, Object>() : p.param;
		try {
			// Params named in the path go there, the others into the query or the form
			StringBuilder query = new StringBuilder();
			for (Map.Entry<Object, Object> e : param.entrySet()) {
				String key = String.valueOf(e.getKey());
				// Values are URL-encoded before either use, so "a b" becomes "a+b" both inside a
				// path segment and in the query.
				String value = URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8");
				// Example: type 500 with {want_id: "w2", x: "1"} gives the path "wants/w2/follow"
				// and the query "x=1".
				if (path.contains("{" + key + "}")) {
					path = path.replace("{" + key + "}", value);
				} else {
					// The & separator is added only once the builder already holds a pair, so the
					// first pair has none.
					query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8")).append('=').append(value);
				}
			}
			String url = BASE_URL + path;
			String answer;
			// The portrait upload always goes as a multipart POST, whatever setHttpRequestType
			// set. Every param is read as a file path there, and the built query is not used.
			if (p._t == 700) {
				answer = HttpAccess.send(_context, "POST", url, "multipart/form-data; boundary=" + BOUNDARY, multipart(param));
			} else if (_httpRequestType.equals("POST")) {
				answer = HttpAccess.send(_context, "POST", url, "application/x-www-form-urlencoded", query.toString().getBytes("UTF-8"));
			} else {
				// Non-POST methods send no content type and no body; a non-empty query is appended
				// after "?".
				answer = HttpAccess.send(_context, _httpRequestType, url + (query.length() > 0 ? "?" + query : ""), null, null);
			}
			MTJsonObject json = new MTJsonObject(answer);
			// The default of true means an answer with no "error" field counts as a failure.
			if (!json.getBooleanDefault("error", true)) {
				return new PostResult(p._t, true, answer);
			}
			// On failure returnStr holds the answer's "code", or "" when the answer has none.
			return new PostResult(p._t, false, json.getStringDefault("code"));
		} catch (IOException | JSONException e) {
			// A failed send and an answer that is not a JSON object both end here, with the
			// exception's text in returnStr instead of a code.
			return new PostResult(p._t, false, e.toString());
		}
	}

	// The login screen takes the login and profile answers
	@Override
	protected void onPostExecute(PostResult result) {
		MainListActivity wla = MainListActivity.wla;
		// This runs on the UI thread. Results of other types are dropped, and so is any result
		// while MainListActivity.wla or its loginAdapter is null.
		if (wla == null || wla.loginAdapter == null) return;
		if (result._t == 100) {
			wla.loginAdapter.postLogin(result);
		} else if (result._t == 200) {
			wla.loginAdapter.postMyProfile(result);
		}
	}

	// Each param is a file path, sent as a file part under the param's name
	private static byte[] multipart(Map<Object, Object> files) throws IOException {
		// Builds the whole body in memory. Each entry gets a boundary line, a Content-Disposition
		// with the param key and the file's name, a Content-Type guessed from the extension
		// (application/octet-stream when unknown), the file bytes and a CRLF. The closing boundary
		// with a trailing "--" comes last.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<Object, Object> e : files.entrySet()) {
			File f = new File(String.valueOf(e.getValue()));
			String ext = MimeTypeMap.getFileExtensionFromUrl(f.getName());
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + f.getName()
					+ "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
			HttpAccess.copy(new FileInputStream(f), out);
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
