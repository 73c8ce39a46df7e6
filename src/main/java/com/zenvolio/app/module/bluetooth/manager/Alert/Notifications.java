/*
 * Posts one notification for an AlertNeeded. On API 26 and above it first creates or reuses the
 * notification channel named by the alert kind. It then builds a big-text notification with a tap
 * action that opens BluetoothActivity, plus Snooze and Dismiss buttons that start
 * NotificationIntentService. The notification id is the alert kind's type, so a new alert of a
 * kind replaces the one already shown for that kind.
 */
package com.zenvolio.app.module.bluetooth.manager.Alert;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.zenvolio.app.R;
import com.zenvolio.app.module.bluetooth.activity.BluetoothActivity;
import com.zenvolio.app.module.bluetooth.model.alert.AlertKind;
import com.zenvolio.app.module.bluetooth.model.alert.AlertNeeded;
import com.zenvolio.core.BaseApplication;

public class Notifications  {


    private final static String TAG = "Notifications";

    /**
     * Returns the kind's channel id on API 26 and above and null below, where channels do not
     * exist and the builder ignores the id. Creating a channel whose id is already registered
     * leaves the user's settings for it in place, so this can run before every send.
     */
    private static String createNotificationChannel(Context context, AlertKind alertKind){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelId = alertKind.getChannel();
            CharSequence name = alertKind.getName();
            String description = alertKind.getName();
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
            notificationChannel.setDescription(description);
            // On API 26 and above these channel settings govern sound, vibration and importance.
            // The builder's setDefaults and setPriority then apply only on older versions.
            notificationChannel.enableVibration(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            return channelId;
        }else{
            return null;
        }
    }

    public static void sendNotification(Context context, AlertNeeded data){
        Log.d(TAG, "sendNotification()");
        String channel = createNotificationChannel(context, data.getAlertKind());
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(data.getAlertBody())
                .setBigContentTitle(data.getAlertTitle())
                .setSummaryText(data.getAlertBody());

        Intent viewIntent = new Intent(context, BluetoothActivity.class);
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 is shared by all alert kinds. With FLAG_UPDATE_CURRENT they all reuse one
        // PendingIntent that opens BluetoothActivity.
        PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent snoozeIntent = new Intent(context, NotificationIntentService.class);
        snoozeIntent.setAction("com.example.android.wearable.wear.wearnotifications.handlers.action.SNOOZE");
        snoozeIntent.putExtra("data", data);
        PendingIntent snoozePendingIntent =
                PendingIntent.getService(context, data.getAlertKind().getType(), snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action snoozeAction =
                new NotificationCompat.Action.Builder(R.drawable.ic_launcher,
                        "Snooze", snoozePendingIntent)
                        .build();

        Intent dismissIntent = new Intent(context, NotificationIntentService.class);
        dismissIntent.setAction("com.example.android.wearable.wear.wearnotifications.handlers.action.DISMISS");
        dismissIntent.putExtra("data", data);
        PendingIntent dismissPendingIntent =
                PendingIntent.getService(context, data.getAlertKind().getType(), dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action dismissAction =
                new NotificationCompat.Action.Builder(R.drawable.ic_launcher,
                        "Dismiss", dismissPendingIntent)
                        .build();


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channel)
                .setStyle(bigTextStyle)
                .setContentTitle(data.getAlertTitle())
                .setContentText(data.getAlertBody())
                .setSmallIcon(R.drawable.ic_notify)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notify))
                .setContentIntent(viewPendingIntent)
                .setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.colorPrimary))
                .setDefaults(Notification.DEFAULT_ALL)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .addAction(snoozeAction)
                .addAction(dismissAction)
                .setLights(Color.GREEN, 300, 1000);//设置前灯

        Notification notification = builder.build();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(BaseApplication.getContext());
        // The same type is the id that NotificationIntentService cancels and reposts. At most one
        // notification per alert kind is shown at a time.
        notificationManagerCompat.notify(data.getAlertKind().getType(), notification);
    }

}
