/*
 * Posts a fixed low-memory notification, with a title and a text from resources, each time this
 * receiver gets a broadcast.
 */
package service;

import AppDelegate.AppDelegate;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import uninstall.apps.uninstall.free.R;

/**
* called if memory is low
 * This class extends BroadcastReceiver so it's in broadcast receive
*/

public class PlainMemoryLowReceiver extends BroadcastReceiver {

    /**
     * Method onReceive - shows a notification asking to free up space
     * @param context - context
     * @param intent - intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        AppDelegate.Log("LocalNotification_trigger ", "called ");
        android.support.v7.app.NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(context);

        // Both branches set the same icon; from Lollipop on, the notification is also tinted with
        // colorPrimary.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            builder.setSmallIcon(R.drawable.icon);
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            builder.setSmallIcon(R.drawable.icon);
        }

        builder.setContentTitle(context.getResources().getString(R.string.memory_low))
                .setContentText(context.getResources().getString(R.string.freeup_space));

        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is always 1, so a later broadcast replaces the shown notification instead of
        // adding a second one.
        notificationManager.notify(1, notification);

    }
}//End of class
