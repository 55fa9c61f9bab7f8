/*
 * Posts a low-storage notification whenever this receiver gets a broadcast, and picks the screen a
 * tap opens from the foreground flag that AppController keeps. It builds the notification, wraps
 * the chosen activity intent in a PendingIntent and posts it under ID 1. NewAppInstalledReceiver
 * also uses ID 1, so each post replaces whichever of those notifications is showing.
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

import uninstall.apps.uninstall.free.AppController;
import uninstall.apps.uninstall.free.MainActivity;
import uninstall.apps.uninstall.free.R;
import uninstall.apps.uninstall.free.SplashActivity;

/**
* called if memory is low
 * This class extends BroadcastReceiver so it's in broadcast receive
*/

public class MemoryLowReceiver extends BroadcastReceiver {

    /**
     * Method onReceive - shows a notification asking to free up space
     * tapping it opens the splash screen, or the main screen if the app is in the foreground
     * @param context - context
     * @param intent - intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        AppDelegate.Log("LocalNotification_trigger ", "called ");
        android.support.v7.app.NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(context);

        // The accent color is set only from Lollipop up; both branches use the same small icon.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            builder.setSmallIcon(R.drawable.icon);
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            builder.setSmallIcon(R.drawable.icon);
        }

        builder.setContentTitle(context.getResources().getString(R.string.memory_low))
                .setContentText(context.getResources().getString(R.string.freeup_space));

        Intent restartIntent = null;
        // While the flag is false, which it is until setIsForeground(true) is called, the tap
        // starts SplashActivity; otherwise it goes straight to MainActivity.
        if(!AppController.getInstance().isAppForeground()) {
            restartIntent = new Intent(context, SplashActivity.class);
        } else {
            restartIntent = new Intent(context, MainActivity.class);
        }

        // FLAG_UPDATE_CURRENT with request code 0 makes a matching existing PendingIntent take
        // this intent's extras instead of keeping the old ones.
        PendingIntent pendingResultIntent = PendingIntent.getActivity(
                context,
                0,
                restartIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        builder.setContentIntent(pendingResultIntent);
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notification);

    }
}//End of class
