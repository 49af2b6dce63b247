/*
 * Fetches the user's notifications over HTTP page by page and turns them into rows for a list
 * adapter. The base class keeps the ordered notification ids under DEFAULT_TAG, and the shared
 * AppDataMgr store holds the objects. data(), getListSize and getAdapterData join the two. Every
 * fetch runs through startNotificationListTask. Its callback parses the response, recomputes the
 * total count and broadcasts a refresh action. The QueryStatus under the same tag holds three
 * values: the new-query flag, the end-of-data flag, and the last item id used as the paging
 * cursor. The new/history mode flag picks the server filter and decides whether getNewCount
 * reports anything.
 */
package com.quanotra.mitube.data;

import android.content.Context;
import android.util.Log;

import com.quanotra.mitube.R;
import com.quanotra.mitube.interfaces.Public;
import com.quanotra.mitube.interfaces.Times;
import com.quanotra.mitube.interfaces.Utils;
import com.quanotra.mitube.interfaces.http.HttpAccess;
import com.quanotra.mitube.interfaces.http.HttpParam;
import com.quanotra.mitube.interfaces.json.MTJsonArray;
import com.quanotra.mitube.interfaces.json.MTJsonObject;
import com.quanotra.mitube.objects.ListMap;
import com.quanotra.mitube.objects.Notification;
import com.quanotra.mitube.objects.QueryStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AppDataNotification extends AppDataBase {
	// Constant values
	private static final int DEFAULT_TAG = 0;
	
	// Members
	private Context context;
	/**
	 * Set from total_items in a summary response; parseJson zeroes it before each parse.
	 */
	private int newCount;
	private int deviceConnectionCount;
	private int totalNotificationCount;
	/**
	 * True selects the "new" filter and lets getNewCount report newCount; false selects "old"
	 * (history).
	 */
	private boolean isNewNotificationData;
	/**
	 * Guards reads and writes of totalNotificationCount.
	 */
	private Object totalCountLock;
	
	// Constructor
	public AppDataNotification(Context _con) {
		context = _con;
		newCount = 0;
		isNewNotificationData = true;
		deviceConnectionCount = 0;
		totalNotificationCount = 0;
		totalCountLock = new Object();
	}
	
	// Get new notification count
	public int getNewCount() {
		// In history mode this reports 0 whatever newCount holds; for example, newCount 5 gives 0
		// after switchDataModeToHistory.
		return (isNewNotificationData) ? newCount : 0;
	}
	
	public int getDeviceConnectionCount() {
		return deviceConnectionCount;
	}
	
	public int getTotalNotificationCount() {
		synchronized(totalCountLock) {
			return totalNotificationCount;
		}
	}
	
	public void switchDataModeToHistory() {
		// The flag must be set before reloading, because startNotificationListTask reads it when
		// it picks the filter in the URL.
		isNewNotificationData = false;
		loadNotificationsList(true);
	}
	
	public void switchDataModeToNew() {
		isNewNotificationData = true;
		loadNotificationsList(true);
	}
	
	// Get notification object by index
	public Notification data(int index) {
		ArrayList<String> list = getList();
		// Returns null when no list exists or the index is at or past its end.
		if ( list != null && index < list.size() ) {
			String notiId = list.get(index);
			return data(notiId);
		}
		return null;
	}
	
	// Get notification object by n.id
	public Notification data(String id) {
		// Can return null when the store was cleared after the id was listed.
		return Public.getDataMgr(context).loadNotification(id);
	}
	
	public ArrayList<String> getList() {
		return super.getList(DEFAULT_TAG);
	}
	
	// Get the size of the list that stored all notifications (Can access via class.data(index))
	public int getListSize() {
		return (getList() == null) ? 0 : getList().size();
	}
	
	// Get adapter compatible data (For display in Adapter)
	public ListMap getAdapterData() {
		ListMap lm = new ListMap();
		ArrayList<String> list = getList();
		// Ids whose objects are missing from the store are skipped below, so the row count can be
		// less than getListSize.
		lm.clear();
		
		// Prepare adapter data
		if ( list != null && list.size() > 0 ) {
			for ( String notiId : list ) {
				Notification noti = Public.getDataMgr(context).loadNotification(notiId);
				if ( noti == null ) continue;
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("_TAG_NOTIFY_ID", noti._id);
				map.put("_TAG_SOURCE_POST_ID", noti._sourcePost._id);
				
				// Convert createtime for display
				String _createtime = noti._createdTime;
				// Two timestamp shapes are handled. One has a 'T' separator and a trailing 'Z';
				// the other is space-separated. Each is converted from UTC to local time with the
				// same output pattern, then turned into relative-time text.
				if ( _createtime.contains("T") && _createtime.endsWith("Z") ) {
					_createtime = Times.utcTimeToLocal(noti._createdTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss");
				} else {
					_createtime = Times.utcTimeToLocal(noti._createdTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
				}
				String timeStr = Times.calcTimeTillNow(context, _createtime);
				map.put("_TAG_NOTIFY_TIME", timeStr);
				
				// Parse What happened
				String _title = "";
				// A type not matched below leaves the title empty.
				if ( noti._type.equals("reply") ) {
					_title = getNotificationReplyTitle(noti);
				}
				else if ( noti._type.equals("willreply") ) {
					_title = context.getString(R.string.notification_type_reply_later, noti._actor._name);
				}
				else if ( noti._type.equals("follow") ) {
					_title = context.getString(R.string.notification_type_follow, noti._actor._name);
				}
				else if ( noti._type.equals("help") ) {
					_title = context.getString(R.string.notification_type_help, noti._actor._name);
				}
				else if ( noti._type.equals("notify") ) {
					_title = context.getString(R.string.notification_title_system_notify);
				}
				else if ( noti._type.equals("broadcast") ) {
					_title = context.getString(R.string.notification_title_system_broadcast);
				}
				map.put("_TAG_TITLE", _title);
				map.put("_TAG_SOURCE_POST_CONTENT", noti._sourcePost._content);
				map.put("_TAG_SOURCE_POST_TYPE", noti._sourcePostType);
				map.put("_TAG_SOURCE_POST_REPLY_ID", noti._sourcePost._replyId);
				
				lm.add(map);
			}
		}
		return lm;
	}
	
	/**
	 * Picks the reply wording by whether the source post is a sub-reply and whether it is a WANT
	 * or a SHARE. Sub-reply wording also names the source post's author. Any other source type
	 * gives an empty string.
	 */
	private String getNotificationReplyTitle(Notification noti) {
		String msg = "";
		if ( noti._sourcePost._isSubReply ) {
			if ( noti._sourcePostType.equals("WANT") ) {
				msg = context.getString(R.string.notification_type_sub_reply_request, noti._actor._name, noti._sourcePost._actor._name);
			}
			else if ( noti._sourcePostType.equals("SHARE") ) {
				msg = context.getString(R.string.notification_type_sub_reply_share, noti._actor._name, noti._sourcePost._actor._name);
			}
		} else {
			if ( noti._sourcePostType.equals("WANT") ) {
				msg = context.getString(R.string.notification_type_reply, noti._actor._name);
			}
			else if ( noti._sourcePostType.equals("SHARE") ) {
				msg = context.getString(R.string.notification_type_reply_share, noti._actor._name);
			}
		}
		return msg;
	}
	
	public void loadNewNotificationCount() {
		// Asks for a summary only, without clearing the list. parseJson then takes the total_items
		// branch and sets newCount.
		startNotificationListTask(false, true);
	}
	
	// Trigger GET notifications http api via http task
	public void loadNotificationsList(boolean isNew) {
		// With no network this returns before touching the query status.
		if ( !Utils.isNetworkConnected(context) ) {
			Public.LogI("Network is not available");
			return;
		}
		QueryStatus q = getQueryStatus(DEFAULT_TAG);
		if ( q == null ) q = new QueryStatus();
		// Set query state
		q.setQueryState(true);
		updateQueryStatus(DEFAULT_TAG, q);
		
		ArrayList<String> list = getList();
		// A non-fresh load with ids already present makes no request and only marks the end of
		// data. Otherwise the ids and the store's notifications are cleared before fetching, so
		// stale objects do not outlive the new list.
		if ( list != null && list.size() > 0 && !isNew ) {
			q.setQueryEnd(true);
			updateQueryStatus(DEFAULT_TAG, q);
		} else {
			if ( list != null ) list.clear();
			
			// clear local storage for notification
			Public.getDataMgr(context).clearNotifications();
			// startNotificationListTask overwrites the query state set above with isNew.
			startNotificationListTask(isNew, false);
		}
	}
	
	public boolean hasMoreData() {
		QueryStatus q = getQueryStatus(DEFAULT_TAG);
		// No status yet counts as no more data; otherwise the result is the inverse of the end
		// flag.
		if ( q == null ) return false;
		return ( q.isQueryEnd() ) ? false : true;
	}
	
	/**
	 * Builds the new id list in two ways. A follow-up page starts from the current ids and appends
	 * to them; a new query starts empty. A missing "error" key counts as an error. A response with
	 * total_items is a summary: it sets newCount and returns with the list untouched. The list is
	 * stored only after the whole page parses and saves.
	 */
	private boolean parseJson(String json) {
		ArrayList<String> list = new ArrayList<String>();
		list.clear();
		newCount = 0;
		QueryStatus q = getQueryStatus(DEFAULT_TAG);
		if ( !q.isNewQuery() ) {
			list.addAll(getList());
		}
		
		try {
			MTJsonObject jObj = new MTJsonObject(json);
			boolean isError = jObj.getBooleanDefault("error", true);
			if ( isError ) {
				return false;
			}
			
			// The -1 default marks a response without total_items, which is then read as a page of
			// notifications.
			int _count = jObj.getIntDefault("total_items", -1);
			if ( _count > -1 ) {
				newCount = _count;
				return true;
			}
			
			MTJsonArray jArr = jObj.getJSONArray("notifications");
			if ( jArr == null ) {
				// No array means no more data, so the cursor is cleared.
				q.setQueryEnd(true);
				q.setLastItemId("");
				updateQueryStatus(DEFAULT_TAG, q);
				return false;
			}
			for ( int i=0; i<jArr.length(); i++ ) {
				MTJsonObject j = jArr.getJSONObject(i);
				Notification n = parseJsonForOneNotification(j);
				// One failed save aborts the whole page before updateList runs.
				if ( n == null ) {
					return false;
				}
				list.add(n._id);
			}

			// Check if no more data
			if ( jArr.length() < q.getPageSize() ) {
				q.setQueryEnd(true);
			}
			
			// Save cursor cookie
			if ( q.isQueryEnd() ) {
				q.setLastItemId("");
			} else {
				// The cursor is the last id of the whole accumulated list, not just of this page.
				int size = list.size();
				if ( size > 0 ) {
					String id = list.get(size-1);
					q.setLastItemId(id);
				}
			}
			updateQueryStatus(DEFAULT_TAG, q);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		updateList(DEFAULT_TAG, list);
		return true;
	}
	
	// Save parsed data to local storage
	private Notification parseJsonForOneNotification(MTJsonObject jObj) {
		Notification noti = new Notification();
		noti.getDataFromJSONObject(jObj);
		// Save data
		boolean isOK = Public.getDataMgr(context).saveNotification(noti);
		return (isOK) ? noti : null;
	}
	
	public void getNextNotificationPage() {
		// A non-new, full request. It keeps the list and sends the saved cursor as max_id.
		startNotificationListTask(false, false);
	}
	
	// Create http task and start task
	public void startNotificationListTask(boolean isNew, boolean isSummaryOnly) {
		if ( !Public.getAccount(context).isLogin() ) {
			return;
		}
		QueryStatus q = getQueryStatus(DEFAULT_TAG);
		if ( isNew ) clearList(DEFAULT_TAG);
		// Set query state
		q.setQueryState(isNew);
		updateQueryStatus(DEFAULT_TAG, q);
		
		HttpParam.HttpSubParam param = new HttpParam.HttpSubParam();
		final String URL = "http://api.example/mitubews/v1/notifications?filter={filter}&summary={summary}";
		String url = URL.replace("{filter}", isNewNotificationData?"new":"old");
			   url = url.replace("{summary}", isSummaryOnly?"true":"false");
		
		if ( !isNew && !q.getLastItemId().isEmpty() ) {
			String cookie = q.getLastItemId();
			Log.d("AppDataNotification", " query next page from"+cookie);
			url += "&max_id="+cookie;
		}
		Log.d("AppDataNotification", "Query url is "+url);
		param.url = url;
		param.cacheName = "";
		
		HttpParam[] params = new HttpParam[1];
		params[0] = new HttpParam();
		params[0].params.clear();
		params[0].params.add(param);
		HttpAccess query = new HttpAccess();
		query.setContext(context);
		query.setTag( 6000 );
		query.setOnParseJsonListener(new HttpAccess.OnParseJsonListener() {
			@Override
			public void onParse(String json) {
				parseJson(json);
				// Runs after every response, even one that failed to parse. For a page response,
				// parseJson has zeroed newCount, so the total then holds only the device count.
				updateTotalNotificationCount(getNewCount(), deviceConnectionCount);
				Public.broadcastOnlyAction(context, "BC_REFRESH_NOTIFICATION_ADAPTER");
			}
		});
		query.execute(params);
	}
	
	public void setDeviceConnectionCount(int count) {
		deviceConnectionCount = count;
		// The total is recomputed at once, using the current new count, which is 0 in history
		// mode.
		updateTotalNotificationCount(getNewCount(), deviceConnectionCount);
	}
	
	private void updateTotalNotificationCount(int newAppNotificationCount, int appToDeviceConnectionCount) {
		synchronized (totalCountLock) {
			// For example, 3 new notifications plus 2 device connections give 5.
			totalNotificationCount = newAppNotificationCount + appToDeviceConnectionCount;
		}
	}

	public void resetNotificationCount() {
		// This call first recomputes the total with the old new count; the final update below is
		// what leaves the total at 0.
		setDeviceConnectionCount(0);
		newCount = 0;
		updateTotalNotificationCount(0, 0);
	}
}
