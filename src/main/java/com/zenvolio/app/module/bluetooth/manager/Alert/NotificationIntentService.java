/*
 * Handles the Snooze and Dismiss buttons on the glucose alert notifications that
 * Notifications.sendNotification posts. Each button's PendingIntent starts this service with an
 * action string and the AlertNeeded that produced the alert, stored under the "data" extra.
 * onHandleIntent runs on the IntentService worker thread and picks a handler by action. Dismiss
 * cancels the notification whose id is the alert kind's type. Snooze rebuilds the same
 * notification from the AlertNeeded, cancels it, waits SNOOZE_TIME and posts it again under that
 * id, so its buttons keep working after each snooze.
 */
package com.zenvolio.app.module.bluetooth.manager.Alert;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.zenvolio.app.R;
import com.zenvolio.app.module.bluetooth.activity.BluetoothActivity;
import com.zenvolio.app.module.bluetooth.model.alert.AlertNeeded;

import java.util.concurrent.TimeUnit;

public class NotificationIntentService extends IntentService {

    //*********************************************************************************************
    // CONSTANTS
    //*********************************************************************************************
    private static final String TAG = "BigTextIntentService";
    /**
     * Five seconds, which is 5000 ms: how long the snooze handler keeps the notification hidden
     * before posting it again.
     */
    private static final long SNOOZE_TIME = TimeUnit.SECONDS.toMillis(5);

    //*********************************************************************************************
    // OVERRIDE
    //*********************************************************************************************

    public NotificationIntentService() {
        // IntentService uses this string to name its worker thread.
        super("BigTextIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent(): " + intent);

        // Any action other than the two below is ignored. The cast fails with ClassCastException
        // if "data" holds another Serializable type.
        if (intent != null) {
            final String action = intent.getAction();
            AlertNeeded data = (AlertNeeded) intent.getSerializableExtra("data");

            // These action strings must match exactly the ones set on the button intents here and
            // in Notifications.sendNotification, or taps do nothing.
            if ("com.example.android.wearable.wear.wearnotifications.handlers.action.DISMISS".equals(action)) {
                handleActionDismiss(data);
            } else if ("com.example.android.wearable.wear.wearnotifications.handlers.action.SNOOZE".equals(action)) {
                handleActionSnooze(data);
            }
        }
    }


    //*********************************************************************************************
    // METHODS
    //*********************************************************************************************

    private void handleActionDismiss(AlertNeeded data) {
        Log.d(TAG, "handleActionDismiss()");
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // The id is the alert kind's type, the same id used by notify in
        // Notifications.sendNotification and in the snooze repost, so this removes only that
        // kind's notification.
        notificationManager.cancel(data.getAlertKind().getType());
    }

    private void handleActionSnooze(AlertNeeded data) {
        Log.d(TAG, "handleActionSnooze()");
        // The notification is rebuilt from the AlertNeeded carried in the intent, not looked up
        // from the system, so its buttons again carry the data and a later snooze or dismiss still
        // works.
        Notification notification = recreateBuilderWithBigTextStyle(data).build();
        if (notification != null) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
            // The cancel comes before the wait so the notification disappears for the snooze
            // period.
            notificationManager.cancel(data.getAlertKind().getType());

            try {
                // IntentService handles intents one at a time on a single thread, so any other
                // Snooze or Dismiss queued behind this one waits out these five seconds too.
                Thread.sleep(SNOOZE_TIME);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared. The repost below still runs,
                // only sooner.
                Thread.currentThread().interrupt();
            }
            notificationManager.notify(data.getAlertKind().getType(), notification);
        }
    }

    /**
     * Builds the same content and buttons as Notifications.sendNotification. The channel id comes
     * straight from the alert kind, and the channel is not created here. It sets no defaults and
     * uses ic_notify for the Snooze icon.
     */
    private NotificationCompat.Builder recreateBuilderWithBigTextStyle(AlertNeeded data) {
        String channel = data.getAlertKind().getChannel();
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(data.getAlertBody())
                .setBigContentTitle(data.getAlertTitle())
                .setSummaryText(data.getAlertBody());

        // Request code 0 with FLAG_UPDATE_CURRENT means every alert kind shares one "open
        // BluetoothActivity" PendingIntent. Each rebuild refreshes its flags.
        Intent viewIntent = new Intent(this, BluetoothActivity.class);
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent snoozeIntent = new Intent(this, NotificationIntentService.class);
        // Snooze and Dismiss use the same request code, but their actions differ, and the action
        // is part of an intent's identity, so they stay separate PendingIntents.
        snoozeIntent.setAction("com.example.android.wearable.wear.wearnotifications.handlers.action.SNOOZE");
        snoozeIntent.putExtra("data", data);
        PendingIntent snoozePendingIntent =
                PendingIntent.getService(this, data.getAlertKind().getType(), snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action snoozeAction =
                new NotificationCompat.Action.Builder(R.drawable.ic_notify,
                        "Snooze", snoozePendingIntent)
                        .build();

        Intent dismissIntent = new Intent(this, NotificationIntentService.class);
        dismissIntent.setAction("com.example.android.wearable.wear.wearnotifications.handlers.action.DISMISS");
        dismissIntent.putExtra("data", data);
        // The kind's type as the request code keeps each kind's PendingIntent apart, since extras
        // are not part of a PendingIntent's identity.
        PendingIntent dismissPendingIntent =
                PendingIntent.getService(this, data.getAlertKind().getType(), dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action dismissAction =
                new NotificationCompat.Action.Builder(R.drawable.ic_launcher,
                        "Dismiss", dismissPendingIntent)
                        .build();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channel);
        builder.setStyle(bigTextStyle)
                .setContentTitle(data.getAlertTitle())
                .setContentText(data.getAlertBody())
                .setSmallIcon(R.drawable.ic_notify)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notify))
                .setContentIntent(viewPendingIntent)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setLights(Color.GREEN, 300, 1000)//设置前灯
                .addAction(snoozeAction)
                .addAction(dismissAction);
        return builder;
    }
}
