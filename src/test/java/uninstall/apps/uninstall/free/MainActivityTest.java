/*
 * Drives the main screen through a returning user's starts. It covers the RAM boost dialog, the
 * manage-apps menu rows, and back handling with search and the exit dialog. It also covers the
 * update check and device report against a local BackendServer, the reuse of the request threads,
 * and the review reminder alarm. The @Before method seeds preferences, the device id and the
 * storage permissions that later assertions read back. Each test builds a fresh MainActivity with
 * start() and inspects what it shows or starts through Robolectric shadows.
 */
package uninstall.apps.uninstall.free;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import testutil.Host;
import utils.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.openManageApps;
import static testutil.Host.text;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The same application is shared with the static Prefs setters and the shadows used in every
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A returning user: past the tutorial, storage granted, with the country and push token an earlier start stored. */
    @Before
    public void returningUser() {
        // The instance is discarded; it is constructed for its effect before the static setters
        // below run.
        new Prefs(app);
        Prefs.setTutorialStatus(false);
        Prefs.setCountry("India");
        Prefs.setGCMToken("token-7");
        // This id must come back unchanged as device_id in the saved details.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        // Both storage permissions are granted up front, so start() runs as it would for a user
        // who already allowed them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String startedScreen(MainActivity activity) {
        // Takes the next queued start, so repeated calls see successive screens in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void serve(File file, String version, boolean forceUpdate, String message) throws Exception {
        // The version file is rewritten between starts, so each start's update check reads the
        // latest content.
        String json = new JSONObject().put("status", true).put("version", version).put("force_update", forceUpdate).put("message", message).toString();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    @Config(shadows = Host.EndingActivityManager.class)
    public void ramBoostEndsOtherAppsShowsMemoryThenFreedFigureNewPercentAndCloses() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4,000,000,000 bytes total shows as 3.7 GB and 1,200,000,000 free as 1.1 GB, which
        // implies 1024-based units. Used is 2,800,000,000, which shows as 2.6 GB, and 2.8 of 4.0
        // gives 70%.
        memory.availMem = 1200000000L;
        memory.totalMem = 4000000000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // animations follow the clock instead of moving it on to their end
        ShadowChoreographer.setPaused(true);
        // These are the running processes that the EndingActivityManager shadow records as ended.
        Host.running("com.example.mail", "com.example.game");
        MainActivity activity = start();

        openManageApps(activity).findViewById(R.id.ramBoosterRel).performClick();
        Dialog boost = ShadowDialog.getLatestDialog();
        assertEquals("2.6 GB", text(boost, R.id.usedTxt));
        assertEquals("1.1 GB", text(boost, R.id.freeTxt));
        assertEquals("3.7 GB", text(boost, R.id.totalTxt));
        assertEquals("70%", text(boost, R.id.perTxt));
        // The freed figure stays hidden until the ending step has run.
        assertEquals(View.INVISIBLE, boost.findViewById(R.id.freedMemoryTxt).getVisibility());

        // the host frees no memory when it ends the processes, so the freed figure is 0 and the percent stays
        Host.run(3000);
        // Both processes are ended in the order they were listed.
        assertEquals(Arrays.asList("com.example.mail", "com.example.game"), Host.EndingActivityManager.ended);
        assertEquals(View.VISIBLE, boost.findViewById(R.id.freedMemoryTxt).getVisibility());
        assertEquals(activity.getString(R.string.freed_up) + " 0 B", text(boost, R.id.freedMemoryTxt));
        assertEquals(View.VISIBLE, boost.findViewById(R.id.pgBoostRel).getVisibility());

        // After another 3 seconds the boost progress gives way to the percent view, which stays at
        // 70% while the dialog remains open.
        Host.run(3000);
        assertEquals(View.GONE, boost.findViewById(R.id.pgBoostRel).getVisibility());
        assertEquals(View.VISIBLE, boost.findViewById(R.id.progressRel).getVisibility());
        assertEquals("70%", text(boost, R.id.perTxt));
        assertTrue(boost.isShowing());

        // The dialog closes on its own 2 seconds later.
        Host.run(2000);
        assertFalse(boost.isShowing());
    }

    @Test
    public void manageAppsRowsOpenTheirScreensAndWhatsAppOnlyWhenInstalled() {
        MainActivity activity = start();
        Dialog menu = openManageApps(activity);
        // With no such package installed, the menu hides the row.
        assertEquals(View.GONE, menu.findViewById(R.id.whatsAppsRel).getVisibility());
        menu.findViewById(R.id.securityPermissionRel).performClick();
        // Choosing a row dismisses the menu before the next screen starts.
        assertFalse(menu.isShowing());
        assertEquals(AppPermissionActivity.class.getName(), startedScreen(activity));
        openManageApps(activity).findViewById(R.id.duplicateFilesRel).performClick();
        assertEquals(DuplicateFilesActivity.class.getName(), startedScreen(activity));
        openManageApps(activity).findViewById(R.id.cleanerRel).performClick();
        assertEquals(CleanerActivity.class.getName(), startedScreen(activity));

        // After the install, the menu has to be reopened, because visibility is decided when it
        // opens.
        Host.install("com.whatsapp", "WhatsApp", 0);
        menu = openManageApps(activity);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.whatsAppsRel).getVisibility());
        menu.findViewById(R.id.whatsAppsRel).performClick();
        assertEquals(WhatsAppActivity.class.getName(), startedScreen(activity));

        // WhatsApp removed while the menu is open
        menu = openManageApps(activity);
        // The package goes away after the menu shows the row. The click therefore has to check
        // installation again and answer with a toast instead of starting the screen.
        shadowOf(app.getPackageManager()).removePackage("com.whatsapp");
        menu.findViewById(R.id.whatsAppsRel).performClick();
        assertEquals(activity.getString(R.string.whatsapp_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backClosesSearchFirstThenAsksStayOrLeave() {
        MainActivity activity = start();
        EditText search = activity.findViewById(R.id.searchTxt);
        activity.findViewById(R.id.searchImg).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("chess");

        // The first back only closes and clears the open search, with no dialog.
        activity.onBackPressed();
        assertEquals(View.GONE, search.getVisibility());
        assertEquals("", search.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // Once search is closed, back asks through the exit dialog. "Stay" dismisses it and keeps
        // the activity.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.stayTxt).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // "Leave" finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.leaveTxt).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateCheckShowsNewerVersionsAndDeviceDetailsAreSaved() throws Exception {
        File version = folder.newFile("version.json");
        File details = new File(folder.getRoot(), "details.jsonl");
        // The server serves the version file and writes each device report into the details file,
        // one JSON object per line.
        BackendServer server = new BackendServer(version, details);
        try {
            serve(version, "0.9", false, "Old");
            start();
            // The device report lands first. The extra second lets the version response arrive, so
            // the absence of a dialog for the older 0.9 is meaningful.
            Host.runUntil(details::exists);
            Host.run(1000);
            assertNull(ShadowDialog.getLatestDialog());

            serve(version, "2.0", false, "<b>Faster</b> boost");
            MainActivity activity = start();
            // Version 2.0 counts as newer, so an optional update dialog appears, and its markup is
            // dropped from the shown text.
            Host.runUntil(() -> ShadowDialog.getLatestDialog() != null);
            Dialog update = ShadowDialog.getLatestDialog();
            assertEquals("Faster boost", text(update, R.id.whatsNewTxt));
            assertEquals(View.VISIBLE, update.findViewById(R.id.laterTxt).getVisibility());
            update.findViewById(R.id.updateTxt).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // "Update" opens the store page for this app's own package.
            assertEquals("market://details?id=uninstall.apps.uninstall.free", store.getDataString());

            serve(version, "2.0", true, "Required");
            start();
            // The optional dialog from the previous start is still the latest, so the wait is for
            // a different one.
            Host.runUntil(() -> ShadowDialog.getLatestDialog() != update);
            Dialog forced = ShadowDialog.getLatestDialog();
            assertEquals("Required", text(forced, R.id.whatsNewTxt));
            // A forced update hides "later", leaving no way to dismiss the update.
            assertEquals(View.GONE, forced.findViewById(R.id.laterTxt).getVisibility());

            JSONObject saved = new JSONObject(Files.readAllLines(details.toPath()).get(0));
            assertEquals("device-42", saved.getString("device_id"));
            assertEquals(Build.MANUFACTURER + " " + Build.MODEL, saved.getString("device_name"));
            assertEquals("token-7", saved.getString("gcm_token"));
            assertEquals(Build.VERSION.RELEASE, saved.getString("os_version"));
            assertEquals("India", saved.getString("country"));
            assertEquals(Locale.getDefault().getLanguage(), saved.getString("language"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void laterStartsSendThroughTheSameRequestThreads() {
        start();
        // The request dispatcher threads alive after one start are counted. A second start must
        // leave the count unchanged, so it adds no new dispatcher threads.
        long threads = requestThreads();
        start();
        assertEquals(threads, requestThreads());
    }

    private static long requestThreads() {
        // Only live NetworkDispatcher threads are counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void eachResumeMovesTheReviewReminderToSevenDaysOnAndItsNotificationOpensTheApp() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long started = System.currentTimeMillis();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The reminder is set 7 days after start, with 1 second of tolerance for the time that
        // setup takes.
        assertEquals(started + TimeUnit.DAYS.toMillis(7), alarms.peekNextScheduledAlarm().getTriggerAtMs(), 1000);

        // Sleeping 1.5 seconds, more than the 1-second tolerance, lets the check below tell a
        // moved alarm from the first one.
        Thread.sleep(1500);
        long resumed = System.currentTimeMillis();
        controller.pause().resume();
        // Still one alarm, so the resume replaces the reminder rather than adding a second.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(resumed + TimeUnit.DAYS.toMillis(7), alarm.getTriggerAtMs(), 1000);

        // Firing the alarm's pending intent posts notification 5 with the review texts. Tapping it
        // opens SplashActivity.
        alarm.operation.send();
        Host.run(100);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        assertEquals(app.getString(R.string.review_app_reminder_title), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.review_app_reminder_desc), shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }
}
