/*
 * Keeps per-tag id lists and QueryStatus objects in two maps, with every method synchronized on
 * the instance. The getters return the stored objects themselves, so changes a caller makes to
 * them are seen by every later call for that tag.
 */
package com.quanotra.mitube.data;

import com.quanotra.mitube.objects.QueryStatus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Id lists and their query states, one of each per tag.
 */
public class AppDataBase {
	private HashMap<Integer, ArrayList<String>> _lists = new HashMap<Integer, ArrayList<String>>();
	private HashMap<Integer, QueryStatus> _queryStatus = new HashMap<Integer, QueryStatus>();

	// Never null: an empty list is kept for a new tag
	public synchronized ArrayList<String> getList(int tag) {
		ArrayList<String> list = _lists.get(tag);
		if (list == null) {
			list = new ArrayList<String>();
			_lists.put(tag, list);
		}
		return list;
	}

	public synchronized void updateList(int tag, ArrayList<String> list) {
		// Replaces the tag's list with the given object; the caller's list becomes the stored one.
		_lists.put(tag, list);
	}

	public synchronized void clearList(int tag) {
		// Clears the stored list in place, so a list obtained earlier for this tag is seen empty
		// too.
		getList(tag).clear();
	}

	// Created on first use
	public synchronized QueryStatus getQueryStatus(int tag) {
		QueryStatus q = _queryStatus.get(tag);
		if (q == null) {
			q = new QueryStatus();
			_queryStatus.put(tag, q);
		}
		return q;
	}

	public synchronized void updateQueryStatus(int tag, QueryStatus q) {
		_queryStatus.put(tag, q);
	}
}
