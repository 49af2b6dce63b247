/*
 * Callers restart paging with setQueryState(true), which also clears the end flag and the cursor.
 * They then update the last item id and the end flag as each page arrives. setQueryState(false)
 * changes only the new-query flag.
 */
package com.quanotra.mitube.objects;

/**
 * The paging state of one list query: whether it starts anew, whether the last page came, and the
 * id of the last item loaded (the cursor of the next page).
 */
public class QueryStatus {
	// The page size that the web service uses
	private static final int PAGE_SIZE = 10;

	private boolean _isNewQuery = true;
	private boolean _isQueryEnd = false;
	/**
	 * Empty means there is no cursor yet, as for a fresh query.
	 */
	private String _lastItemId = "";

	// A new query starts the paging over
	public void setQueryState(boolean isNew) {
		_isNewQuery = isNew;
		if (isNew) {
			_isQueryEnd = false;
			_lastItemId = "";
		}
	}

	public boolean isNewQuery() {
		return _isNewQuery;
	}

	public void setQueryEnd(boolean isEnd) {
		_isQueryEnd = isEnd;
	}

	public boolean isQueryEnd() {
		return _isQueryEnd;
	}

	public void setLastItemId(String id) {
		_lastItemId = id;
	}

	public String getLastItemId() {
		return _lastItemId;
	}

	public int getPageSize() {
		return PAGE_SIZE;
	}
}
