package com.facebook;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Stand-in for the answer of a Graph request. Its connection only tells the answer's HTTP status:
 * the stand-in does not go to the network.
 */
public class GraphResponse {
	private final JSONObject _object;
	private final FacebookRequestError _error;

	GraphResponse(JSONObject object, FacebookRequestError error) {
		_object = object;
		_error = error;
	}

	public JSONObject getJSONObject() {
		return _object;
	}

	public FacebookRequestError getError() {
		return _error;
	}

	/**
	 * Builds a connection that never opens, with status 200 when there is no error and 400
	 * otherwise; the SDK instead returns the connection the request really used.
	 */
	public HttpURLConnection getConnection() {
		try {
			return new HttpURLConnection(new URL("https://graph.facebook.com/")) {
				{
					responseCode = (_error == null) ? HTTP_OK : HTTP_BAD_REQUEST;
				}

				@Override
				public void connect() {
				}

				@Override
				public void disconnect() {
				}

				@Override
				public boolean usingProxy() {
					return false;
				}
			};
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
