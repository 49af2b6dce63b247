/*
 * Static transfer state shared with TransferView: items by name, the upload item's name and a
 * flag. sendHandlerMessage posts to a handler on the main looper, so item changes and view
 * refreshes run on the UI thread whatever thread calls it. Message 3 sets a named item's state,
 * and message 6 stores a video id on the item named by name_upload. After either one, every
 * attached TransferView is sent message 5 with that item's name.
 */
package com.quanotra.mitube.fusionnext;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

public class FNSet {
	// transfer state: done
	public static final int STATE_DONE = 7;

	// name -> transfer item
	public static HashMap<String, TransferItem> list_transferitem = new HashMap<String, TransferItem>();
	// the name of the upload item
	public static String name_upload = null;
	// set when the uploaded video's id is to be sent (message 6)
	public static boolean flag_upload_youtube = false;

	public static class TransferItem {
		public String name;
		public int progress;
		public int state;
		public String videoId;
	}

	private static Handler _handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			TransferItem item = null;
			switch (msg.what) {
			case 3: // set the named item's state
				// msg.obj is the string passed to sendHandlerMessage, here the item's name.
				item = list_transferitem.get((String) msg.obj);
				if (item != null)
					item.state = msg.arg1;
				break;
			case 6: // record the uploaded video id on the upload item
				item = list_transferitem.get(name_upload);
				if (item != null)
					item.videoId = (String) msg.obj;
				break;
			}
			// An unknown message code or item name ends here, with no view refresh.
			if (item == null)
				return;
			// refresh the transfer views
			Bundle bd = new Bundle();
			bd.putString("name", item.name);
			// Each view only queues a message, so the map is not changed while it is iterated.
			for (TransferView v : TransferView.transferview.values())
				v.sendHandlerMessage(5, bd);
		}
	};

	public static void sendHandlerMessage(int what, String s) {
		// The int argument defaults to 0.
		sendHandlerMessage(what, s, 0);
	}

	public static void sendHandlerMessage(int what, String s, int arg) {
		// arg becomes arg1 and s becomes obj; arg2 is unused.
		_handler.sendMessage(_handler.obtainMessage(what, arg, 0, s));
	}
}
