/*
 * Sends the low-storage broadcast while the main screen runs and the reminder preference is on. It
 * then checks the notification this leaves: its title, and that tapping it opens the main screen.
 */
package service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Host;
import uninstall.apps.uninstall.free.MainActivity;
import utils.Prefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemoryLowReceiverTest {

    @Test
    public void storageLowWithReminderOnPostsNotificationOpeningMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        Host.install("com.example.notes", "Notes", 0);
        Host.install("com.example.chess", "Chess", 0);
        // Prefs is constructed with the context before its static setter is used.
        new Prefs(app);
        Prefs.setBatteryNotifyStatus(true);
        // The main screen gets a second of looper time, so the work it starts has finished before
        // the broadcast.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.run(1000);

        // The intent has an action and no data, so matching on the action alone is enough for
        // sendBroadcast to reach it.
        app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        Host.run(100);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read by its id, 1; a missing one comes back null and fails on the
        // next line.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Storage is running low", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
