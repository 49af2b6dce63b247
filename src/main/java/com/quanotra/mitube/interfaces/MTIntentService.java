/*
 * Receives push message intents and turns each into either a device-connection broadcast or a user
 * notification. onHandleIntent reads the extras, and a DEVICE_STATE entry is rebroadcast with all
 * extras as BC_REFRESH_DEVICE_CONNECTION. Any other intent shows its message only when a stored
 * account exists and the intent's user_id matches it.
 */
package com.quanotra.mitube.interfaces;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.quanotra.mitube.MainListActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.interfaces.auth.Account;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code MTWakefulReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class MTIntentService extends IntentService {
    private static final String DATA_FIELD_USER_ID = "user_id";
    private static final String DATA_FIELD_MESSAGE = "message";

    private static final String NOTIFICATION_MATCH_TAG = "NOTIFICATION_MATCH_TAG";

    private NotificationManager mNotificationManager;



    public MTIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            String stateStr = extras.getString("DEVICE_STATE");
            if (stateStr != null) {
                //This is an announcement of online-ness of device
                sendBroadcast(new Intent("BC_REFRESH_DEVICE_CONNECTION").putExtras(extras));
            } else {
                final Account.AccountInfo account = Public.getDataMgr(this).loadAccountInfo();
                // An accountType of 0 or an empty _id is treated as no signed-in account, so the
                // message is dropped.
                if (account.accountType != 0 && !account._id.equals("")) {
                    String intentUserId = extras.getString(DATA_FIELD_USER_ID, "");
                    String message = extras.getString(DATA_FIELD_MESSAGE, "");

                    // Messages with no user_id, or one addressed to a different user, are dropped
                    // without a notification.
                    if (!intentUserId.equals("") && intentUserId.equals(account._id)) {
                        if (!message.isEmpty()) {
                            //show notification
                            Public.getNotificationMgr(MainListActivity.wla).loadNewNotificationCount();
                            // The current time, cast to int (so it may be negative), is both the
                            // PendingIntent request code and the notification id. Successive
                            // messages therefore normally get separate notifications rather than
                            // replacing one another.
                            showNotification((int) System.currentTimeMillis(), message);
                        }
                    }
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        MTWakefulReceiver.completeWakefulIntent(intent);
    }


    // Show notification
    private void showNotification(final int intentIndex, final String message) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent mainIntent = new Intent(this, MainListActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.putExtra("INTENT_TAG_LAUNCH_NEW_NOTIFICATION_PAGE", true);

        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent that has the same
        // request code. With a time-based code that rarely applies.
        PendingIntent contentIntent = PendingIntent.getActivity(this, intentIndex, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = getString(R.string.app_name);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentText(message);
        mBuilder.setContentIntent(contentIntent);

        // Notifications are posted under a fixed tag plus the per-message id, so the tag and id
        // together identify each one.
        mNotificationManager.notify(NOTIFICATION_MATCH_TAG, intentIndex, mBuilder.build());
    }

}
