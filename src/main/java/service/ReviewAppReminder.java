/*
 * Posts a reminder asking the user to review the app each time this receiver gets a broadcast, and
 * a tap starts SplashActivity. It uses notification ID 5, so it never replaces the ID 1 notices of
 * the other receivers, only an earlier reminder.
 */
package service;

import AppDelegate.AppDelegate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import uninstall.apps.uninstall.free.R;
import uninstall.apps.uninstall.free.SplashActivity;

/**
* Review app reminder - BroadcastReceiver
*/

public class ReviewAppReminder extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppDelegate.Log("LocalNotification_trigger ", "called ");
        android.support.v7.app.NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(context);

        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            builder.setSmallIcon(R.drawable.icon);
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            builder.setSmallIcon(R.drawable.icon);
        }

        builder.setContentTitle(context.getResources().getString(R.string.review_app_reminder_title))
                .setContentText(context.getResources().getString(R.string.review_app_reminder_desc));

        // Auto-cancel removes the reminder from the shade once it is tapped.
        builder.setAutoCancel(true);
        Intent restartIntent = new Intent(context, SplashActivity.class);

        // Request code 0 and flags 0 return any matching PendingIntent already created for
        // SplashActivity unchanged, rather than making a new one.
        PendingIntent pendingResultIntent = PendingIntent.getActivity(
                context,
                0,
                restartIntent,
                0
        );

        builder.setContentIntent(pendingResultIntent);

        Notification notification = builder.build();
        // Sound is added to the defaults after build, as in the package notices; the low-memory
        // notice sets no sound.
        notification.defaults |= Notification.DEFAULT_SOUND;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(5, notification);
    }
}
