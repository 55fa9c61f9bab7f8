/*
 * Feeds package-added and package-removed broadcasts to the app's manifest receivers and checks
 * what they do. A new app gets a notification whose tap opens its launcher activity when it has
 * one, and the app's own package gets nothing. A removed app is recorded in the database, but an
 * app being replaced is not. Each broadcast goes through the private helpers, which find receivers
 * by full filter matching, call them directly, and then let the looper run.
 */
package service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

import database.DBAdapter;
import testutil.Host;
import uninstall.apps.uninstall.free.AppController;
import uninstall.apps.uninstall.free.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewAppInstalledReceiverTest {

    /** Delivers the broadcast as the system does, to the manifest receivers whose filter (with its package: data) matches. */
    private static void broadcast(String action, String packageName) throws Exception {
        broadcast(new Intent(action, Uri.parse("package:" + packageName)));
    }

    /**
     * Each matching receiver is created with its no-argument constructor and called on the test
     * thread. The 100 ms run afterwards lets work they post to the main looper finish before the
     * checks.
     */
    private static void broadcast(Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's sendBroadcast registers manifest receivers with their actions only, so package: data never matches
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        Host.run(100);
    }

    @Test
    public void addedAppNotificationOpensItAndRemovedAppIsRecorded() throws Exception {
        AppController.appController = null; // a new process: no screen of the app in the foreground
        Context app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Host.install("com.example.notes", "Notes", 0);
        Host.install("com.example.chess", "Chess", 0);
        ComponentName notesMain = Host.launcher("com.example.notes");

        // The app's own package being added posts no notification.
        broadcast(Intent.ACTION_PACKAGE_ADDED, app.getPackageName());
        assertEquals(0, notifications.size());

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        // Both notifications use id 1, so the later removal notice replaces this one, and reading
        // id 1 there gives the newer one.
        Notification added = notifications.getNotification(1);
        assertEquals("Notes Installed successfully\nTap to open", added.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(added.getLargeIcon());
        // The tap opens the launcher activity set up above, com.example.notes.Main.
        assertEquals(notesMain, shadowOf(added.contentIntent).getSavedIntent().getComponent());

        // The package leaves the host before its broadcast, as it would after a real uninstall.
        packages.removePackage("com.example.chess");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.chess");
        DBAdapter db = new DBAdapter(app).open();
        // Only the removed package is in the database; Notes, which was only added, is not.
        assertTrue(db.checkAlreadyExist("com.example.chess"));
        assertFalse(db.checkAlreadyExist("com.example.notes"));
        Notification removed = notifications.getNotification(1);
        assertEquals("App removed", removed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SplashActivity.class.getName(), shadowOf(removed.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void addedAppWithoutLauncherGetsANotificationThatOpensNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Host.install("com.example.keyboard", "Keyboard", 0);

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.keyboard");
        Notification added = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Keyboard Installed successfully\nTap to open", added.extras.getString(Notification.EXTRA_TEXT));
        // Without a launcher activity there is nothing to open, so the notification has no content
        // intent.
        assertNull(added.contentIntent);
    }

    @Test
    public void updatedAppIsNotRecordedAsRemoved() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Host.install("com.example.notes", "Notes", 0);

        // EXTRA_REPLACING set to true marks the removal as part of an update, so nothing is
        // recorded.
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")).putExtra(Intent.EXTRA_REPLACING, true));
        assertFalse(new DBAdapter(app).open().checkAlreadyExist("com.example.notes"));
    }
}
