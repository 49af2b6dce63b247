package com.facebook;

import android.os.AsyncTask;

/**
 * Stand-in for the Facebook SDK's task that runs a Graph request and calls back on the UI thread.
 */
public class GraphRequestAsyncTask extends AsyncTask<Void, Void, GraphResponse> {
	private final GraphRequest _request;

	public GraphRequestAsyncTask(GraphRequest request) {
		_request = request;
	}

	/**
	 * The SDK's task returns a List of responses here.
	 */
	@Override
	protected GraphResponse doInBackground(Void... params) {
		return _request.executeAndWait();
	}

	@Override
	protected void onPostExecute(GraphResponse response) {
		_request.complete(response);
	}
}
