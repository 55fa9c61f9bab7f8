/*
 * Reacts to package install and removal broadcasts by taking the package name from the intent
 * data, looking up that package's label and icon, and posting a notification. An install notice
 * opens the new app through its launch intent. A full removal records the package through
 * DBAdapter, and its notice opens this app's splash or main screen depending on AppController's
 * foreground flag. Updates arrive as a removal with EXTRA_REPLACING set and post nothing. Both
 * branches use notification ID 1, so a newer notice replaces an older one, including
 * MemoryLowReceiver's.
 */
package service;

import AppDelegate.AppDelegate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import database.DBAdapter;

import java.util.ArrayList;

import uninstall.apps.uninstall.free.AppController;
import uninstall.apps.uninstall.free.MainActivity;
import uninstall.apps.uninstall.free.R;
import uninstall.apps.uninstall.free.SplashActivity;

import utils.AppHelper;

/**
* called if an application is installed or removed
 * This class extends BroadcastReceiver so it's in broadcast receive
 * It shows a notification on top that the app was installed or removed
*/

public class NewAppInstalledReceiver extends BroadcastReceiver {

    /**
     * Recreated on every onReceive call; it is opened and closed only around the insert in the
     * removal branch.
     */
    private DBAdapter dbAdapter;
    /**
     * Overwritten by every broadcast, so it only ever holds the package of the latest one.
     */
    private String packageName = "";

    /**
     * Opens the database, logs the intent and reads the package name from its data
     * Then we get the application name and bitmap of the application icon
     * If the app was added we show a notification that opens the app,
     * unless the added package is this package
     * If the app was removed (not replaced by an update) we store the package in the database and
     * show a notification, unless the removed package is this package or it is still installed
     * @param context - context
     * @param intent - package added or removed intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        dbAdapter = new DBAdapter(context);

        AppDelegate.Log("LocalNotification_trigger ", "called "
                  + intent.getDataString() + " "
                    + intent.getAction()+" "+context.getPackageName());

        // Package broadcasts carry data of the form package:<name>. The element at index 1 of the
        // split result is taken as the name, so the list must have at least two entries or get(1)
        // throws.
        ArrayList<String> stringArrayList = AppDelegate.splitStringWithFormat(intent.getDataString(), "package:");

        packageName = stringArrayList.get(1);

        String appLabel = "";
        Bitmap bitmap = null;

        PackageManager pm = context.getPackageManager();

        // If the package can't be found, the exception is only logged and appLabel stays empty and
        // bitmap stays null. The notification is still built with those values.
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            appLabel = pm.getApplicationLabel(ai).toString();

            bitmap = AppHelper.getBitmap(context, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            AppDelegate.LogE(e);
        }

        android.support.v7.app.NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(context);

        if(intent.getAction() == Intent.ACTION_PACKAGE_ADDED) {

            String title = context.getResources().getString(R.string.successfully_installed);
            String message = appLabel + " " + context.getResources().getString(R.string.successfully_installed) + "\n" + context.getResources().getString(R.string.tap_open);

            Intent restartIntent = pm.getLaunchIntentForPackage(packageName);

            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
                builder.setSmallIcon(R.drawable.icon);
                builder.setLargeIcon(bitmap);
                builder.setColor(context.getResources().getColor(R.color.colorPrimary));
                // BigTextStyle lets the two-line message, the label plus the tap hint, expand
                // fully. Below Lollipop no style is set, so only the plain content text shows.
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            } else {
                builder.setLargeIcon(bitmap);
                builder.setSmallIcon(R.drawable.icon);
            }

            builder.setContentTitle(title).setContentText(message);

            // An app without a launcher activity has no launch intent, so its notification opens nothing.
            PendingIntent pendingResultIntent = restartIntent == null ? null : PendingIntent.getActivity(
                    context,
                    0,
                    restartIntent,
                    0
            );

            builder.setContentIntent(pendingResultIntent);
            builder.setAutoCancel(true);

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // No notice is posted when the installed package is this app itself, compared ignoring
            // case.
            if(!context.getPackageName().equalsIgnoreCase(packageName))
            notificationManager.notify(1, notification);

        } else if(intent.getAction() == Intent.ACTION_PACKAGE_REMOVED && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {

            //add package to sqlite database
            dbAdapter.open();
            // The package is stored before the notification checks run, so it is recorded even
            // when the notice is later suppressed. open must come before the insert, and close
            // follows it.
            dbAdapter.insertUninstalledPackage(packageName);
            dbAdapter.close();


            String title = context.getResources().getString(R.string.successfully_removed_app);
            String message = appLabel + context.getResources().getString(R.string.successfully_removed);

            Intent restartIntent = null;

            // Same choice as in MemoryLowReceiver: the splash screen unless the foreground flag is
            // set.
            if(!AppController.getInstance().isAppForeground()) {
                restartIntent = new Intent(context, SplashActivity.class);
            } else {
                restartIntent = new Intent(context, MainActivity.class);
            }

            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
                builder.setSmallIcon(R.drawable.icon);
                // From Lollipop up, the large icon is this app's own icon decoded from resources;
                // the bitmap looked up for the removed package is not used in this branch.
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
                builder.setColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                builder.setSmallIcon(R.drawable.icon);
            }

            builder.setContentTitle(title).setContentText(message);

            // Flags 0 with request code 0 means an existing matching PendingIntent is returned as
            // it is, without updating its extras.
            PendingIntent pendingResultIntent = PendingIntent.getActivity(
                    context,
                    0,
                    restartIntent,
                    0
            );

            builder.setContentIntent(pendingResultIntent);
            builder.setAutoCancel(true);

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Posted only if the removed package is not this app and AppDelegate.appInstalledOrNot
            // returns false for it.
            if(!context.getPackageName().equalsIgnoreCase(packageName) && !AppDelegate.appInstalledOrNot(context, packageName))
            notificationManager.notify(1, notification);

        }

    }
}//End of broadcast
