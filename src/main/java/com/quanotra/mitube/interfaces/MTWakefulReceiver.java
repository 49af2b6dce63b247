/*
 * The incoming intent, extras included, becomes the service intent by having its component set to
 * MTIntentService in this package. RESULT_OK is then reported as the broadcast's result code.
 */
package com.quanotra.mitube.interfaces;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands a push message to MTIntentService, holding a wake lock until the service is done with it.
 */
public class MTWakefulReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName service = new ComponentName(context.getPackageName(), MTIntentService.class.getName());
		startWakefulService(context, intent.setComponent(service));
		setResultCode(Activity.RESULT_OK);
	}
}
