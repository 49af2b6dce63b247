/*
 * Holds the url and cache-name pairs that one HttpAccess task fetches; each pair starts with two
 * empty strings.
 */
package com.quanotra.mitube.interfaces.http;

import java.util.ArrayList;

/**
 * The urls that one HttpAccess task fetches.
 */
public class HttpParam {
	public ArrayList<HttpSubParam> params = new ArrayList<HttpSubParam>();

	public static class HttpSubParam {
		public String url = "";
		public String cacheName = "";
	}
}
