/*
 * Each view owns a handler on the main looper that reacts only to message 5 carrying an item name.
 * sendHandlerMessage records the item's progress in arg1 when the message is sent. The handler
 * later writes the name, that progress, the state and any video id as the text, e.g. "clip 40%
 * state 3". Registration under the lowest free index happens on attach and is undone on detach.
 */
package com.quanotra.mitube.fusionnext;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Shows the progress of a transfer item; registered in transferview while attached to a window.
 */
public class TransferView extends TextView {
	// registration index -> attached view
	public static HashMap<Integer, TransferView> transferview = new HashMap<Integer, TransferView>();

	/**
	 * -1 until the view is first attached.
	 */
	private int _index = -1;

	private Handler _handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 5)
				return;
			FNSet.TransferItem item = FNSet.list_transferitem.get(msg.getData().getString("name"));
			// An item removed since the message was sent leaves the text unchanged.
			if (item == null)
				return;
			// arg1: the progress when the message was sent
			setText(item.name + " " + msg.arg1 + "% "
					+ (item.state == FNSet.STATE_DONE ? "done" : "state " + item.state)
					+ (item.videoId == null ? "" : " " + item.videoId));
		}
	};

	public TransferView(Context context) {
		super(context);
	}

	public TransferView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// the lowest free index, so get(0) finds a view while one is shown
		_index = 0;
		// Example: with indexes 0 and 2 taken, the view registers as 1.
		while (transferview.containsKey(_index))
			_index++;
		transferview.put(_index, this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes only this view's own index; indexes held by other views are kept.
		transferview.remove(_index);
		super.onDetachedFromWindow();
	}

	public void sendHandlerMessage(int what, Bundle data) {
		Message msg = _handler.obtainMessage(what);
		msg.setData(data);
		// the upload goes on before this is handled: take the progress now
		FNSet.TransferItem item = FNSet.list_transferitem.get(data.getString("name"));
		if (item != null)
			msg.arg1 = item.progress;
		_handler.sendMessage(msg);
	}
}
