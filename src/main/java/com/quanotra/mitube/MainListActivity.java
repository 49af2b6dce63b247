/*
 * Starts on the login screen and, once the account is logged in or a profile broadcast arrives,
 * replaces the content with a paged notification list. A receiver registered in onCreate and
 * unregistered in onDestroy links the two stages. The profile broadcast finishes the login and
 * shows the list. The refresh broadcast appends the notification manager's data to _rows. When
 * getView draws the last row it asks for the next page, and _loadingPage holds that to one request
 * until the refresh broadcast clears it.
 */
package com.quanotra.mitube;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.quanotra.mitube.data.AppDataNotification;
import com.quanotra.mitube.interfaces.ImgLoaderMgr;
import com.quanotra.mitube.interfaces.Public;
import com.quanotra.mitube.interfaces.auth.LoginControl;
import com.quanotra.mitube.objects.ListMap;
import com.quanotra.mitube.ui.LoginAdapter;

import java.util.Map;

/**
 * The launcher activity: the login screen, then the user's notifications.
 */
public class MainListActivity extends Activity {
	/**
	 * Set first in onCreate; LoginControl reads wla.callbackManager, so both fields are assigned
	 * before loginAdapter is built.
	 */
	public static MainListActivity wla;
	public CallbackManager callbackManager;
	public LoginAdapter loginAdapter;

	private ListMap _rows = new ListMap();
	private NotificationAdapter _adapter = new NotificationAdapter();
	/**
	 * True from asking for a next page until the refresh broadcast arrives, so redrawing the last
	 * row meanwhile sends no second request.
	 */
	private boolean _loadingPage;

	private BroadcastReceiver _receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BC_LOGIN_GET_PROFILE_SUCCESSFUL")) {
				loginAdapter.finishLogin();
				showNotifications(false);
			} else if (intent.getAction().equals("BC_REFRESH_NOTIFICATION_ADAPTER")) {
				// Appends the manager's adapter data to the rows already held; nothing here clears
				// _rows, so each refresh adds to the list.
				_rows.addAll(Public.getNotificationMgr(context).getAdapterData());
				_adapter.notifyDataSetChanged();
				_loadingPage = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the instance can be reached as early as possible.
		wla = this;
		super.onCreate(savedInstanceState);
		callbackManager = CallbackManager.Factory.create();
		ImgLoaderMgr.initImageLoader(this);
		setContentView(R.layout.login);
		loginAdapter = new LoginAdapter(this);
		// The login dialog is shown in every case; for an account already logged in,
		// showNotifications below replaces the layout at once.
		loginAdapter.showLoginDialog(getIntent().getExtras());
		IntentFilter filter = new IntentFilter("BC_LOGIN_GET_PROFILE_SUCCESSFUL");
		filter.addAction("BC_REFRESH_NOTIFICATION_ADAPTER");
		// Registered before the login check, so a profile broadcast sent from here on reaches this
		// screen.
		registerReceiver(_receiver, filter);
		if (Public.getAccount(this).isLogin()) {
			// The extra selects the new-notifications mode instead of a full reload of the list.
			showNotifications(getIntent().getBooleanExtra("INTENT_TAG_LAUNCH_NEW_NOTIFICATION_PAGE", false));
		}
	}

	// The list of notifications; newOnes switches it to the new ones
	private void showNotifications(boolean newOnes) {
		setContentView(R.layout.notification_list);
		((ListView) findViewById(R.id.notificationList)).setAdapter(_adapter);
		AppDataNotification notifications = Public.getNotificationMgr(this);
		if (newOnes) {
			notifications.switchDataModeToNew();
		} else {
			notifications.loadNotificationsList(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loginAdapter.loginControlResume();
	}

	@Override
	protected void onPause() {
		loginAdapter.loginControlPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(_receiver);
		loginAdapter.loginControlDestroy();
		// a newer list screen keeps the loader
		if (wla == this) ImgLoaderMgr.dismissLoader();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result passes through the Facebook callback manager first; the request code then
		// picks the register handler (200) or the Google consent handler.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200) {
			loginAdapter.loginArCallRegister(resultCode, data);
		} else if (requestCode == LoginControl.REQUEST_CODE_RESOLVE_ERR) {
			loginAdapter.googleLoginRequestResolveError(resultCode);
		}
	}

	public void hideKeyboard() {
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	// Rows of title, time and content; the last row asks for the next page while there is one
	private class NotificationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return _rows.size();
		}

		@Override
		public Object getItem(int position) {
			return _rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, so ids shift if rows are inserted before it.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = (convertView != null) ? convertView : getLayoutInflater().inflate(R.layout.notification_row, parent, false);
			Map<String, Object> item = _rows.get(position);
			((TextView) row.findViewById(R.id.notificationTitle)).setText((String) item.get("_TAG_TITLE"));
			((TextView) row.findViewById(R.id.notificationTime)).setText((String) item.get("_TAG_NOTIFY_TIME"));
			((TextView) row.findViewById(R.id.notificationContent)).setText((String) item.get("_TAG_SOURCE_POST_CONTENT"));
			AppDataNotification notifications = Public.getNotificationMgr(MainListActivity.this);
			// Only the last row triggers paging, and only when no page is pending and the manager
			// reports more data.
			if (position == getCount() - 1 && !_loadingPage && notifications.hasMoreData()) {
				_loadingPage = true;
				notifications.getNextNotificationPage();
			}
			return row;
		}
	}
}
