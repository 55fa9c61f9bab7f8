/*
 * Turns each incoming GCM message into a high-priority, auto-cancelling notification whose tap
 * opens SplashActivity. onMessageReceived reads the message extra and passes it to
 * showNotification. showNotification builds the notification, posts it under a random id and
 * briefly wakes the screen if it is off.
 */
package uninstall.apps.uninstall.free.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Random;

import uninstall.apps.uninstall.free.R;
import uninstall.apps.uninstall.free.SplashActivity;

public class MyGcmListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Reads the message key; a payload without it yields null, which is then passed on as the
        // notification text.
        String message = data.getString("message");
        Log.d("MyGcmListenerService", "From: " + from);
        Log.d("MyGcmListenerService", "Message: " + message);

        showNotification(message);
    }

    private void showNotification(String msg) {
        final Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // setFlags replaces the flag added just above, leaving CLEAR_TOP and SINGLE_TOP. An
        // existing SplashActivity in the task then receives the intent, with activities above it
        // cleared, instead of a new copy being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        NotificationManager notificationManager;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(largeIcon)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setPriority(Notification.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentText(msg);

        int color = ContextCompat.getColor(this, R.color.colorPrimary);
        int icon = getNotificationIcon(notificationBuilder);
        notificationBuilder.setSmallIcon(icon);
        notificationBuilder.setColor(color);

        notificationBuilder.setContentIntent(PendingIntent
                .getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

        Notification notification = notificationBuilder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL; //Auto Dismiss
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // The id is 65 plus 0 to 15, so it ranges from 65 to 80; a new message that draws an id
        // still on screen replaces that notification.
        notificationManager.notify(65 + new Random().nextInt(16), notification);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Only when the screen is off, a wake lock with ACQUIRE_CAUSES_WAKEUP turns it on. The
        // lock is released right away, and ON_AFTER_RELEASE lets the screen stay lit for the
        // normal timeout afterwards.
        if (!powerManager.isScreenOn()) {
            PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
            lock.acquire(10000);
            lock.release();
        }
    }

    /**
     * Returns the same drawable on every API level; on Lollipop and later it also sets the
     * builder's accent color.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            return R.drawable.icon;
        } else {
            return R.drawable.icon;
        }

    }
}
