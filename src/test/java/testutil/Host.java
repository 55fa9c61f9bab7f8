/*
 * Static helpers that set up the host for the app's tests and drive the app as a user would.
 * Installs, launcher activities, files and running processes are arranged through Robolectric's
 * shadows, and screens are reached by clicking through from the splash and main screen. Time moves
 * through run and runUntil, which mix short real sleeps with main-looper steps so results posted
 * by background threads get handled. heldTasks swaps the AsyncTask executor for a list, so a test
 * decides when the held work runs relative to its later steps. EndingActivityManager records kill
 * requests in a static list, which running clears.
 */
package testutil;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import model.AppsModel;
import uninstall.apps.uninstall.free.MainActivity;
import uninstall.apps.uninstall.free.R;
import uninstall.apps.uninstall.free.SplashActivity;
import utils.Prefs;

import static org.robolectric.Shadows.shadowOf;

/** The Android host's state that tests set up (installed apps, files, time passing on the main looper), and the app's screens as a user reaches them. */
public class Host {

    /**
     * Installs an enabled package with version name "1.0", the given label, ApplicationInfo flags
     * (for example FLAG_SYSTEM for a system app) and requested permissions. It also gives the
     * package a plain colour drawable as its icon, so icon loading finds one, and returns the
     * PackageInfo.
     */
    public static PackageInfo install(String packageName, String label, int flags, String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(0xff336699));
        return info;
    }

    /** Gives the app a launcher activity, so it can be opened. */
    public static ComponentName launcher(String packageName) {
        // The activity is named after the package, for example com.example.notes.Main. A
        // launch-intent lookup for the package matches its MAIN/LAUNCHER filter.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        return main;
    }

    /** A file of the given size, its folder made first. */
    public static File file(File dir, String name, long size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // setLength sets the size without writing any content, and cuts or extends an existing
        // file to that size. mkdirs above returns false for a folder that already exists, which
        // does no harm here.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /** An app as the database keeps it. */
    public static AppsModel app(String name, String packageName, long size) {
        AppsModel model = new AppsModel();
        model.setAppName(name);
        model.setPackageName(packageName);
        model.setVersionName("1.0");
        model.setVersionCode("1");
        model.setTotalSize(size);
        // Each model gets a 4x4 bitmap, so code that draws the icon has one.
        model.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        return model;
    }

    /** Runs the splash (it loads the apps) and gives the screen it starts. */
    public static Intent startedBySplash() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Five seconds of looper time, fifty steps of 100 ms, for the splash to load the apps and
        // start its next screen. The returned intent is null if the splash started nothing.
        run(5000);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Starts the app as a returning user: the splash loads the apps and opens the main screen. */
    public static ActivityController<MainActivity> startMainScreen() {
        // Prefs is constructed with the application before its static setter is used. A tutorial
        // status of false is what makes the user a returning one.
        new Prefs(RuntimeEnvironment.getApplication());
        Prefs.setTutorialStatus(false);
        // The main screen is built from the splash's intent, so it receives whatever extras the
        // splash passed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, startedBySplash()).setup();
        run(1000);
        return controller;
    }

    /** Opens the main screen's manage-apps dialog. */
    public static Dialog openManageApps(MainActivity activity) {
        activity.findViewById(R.id.manageAppsImg).performClick();
        // Returns the latest dialog shown, which is null if the click showed none.
        return ShadowDialog.getLatestDialog();
    }

    public static String text(View view, int id) {
        // Throws ClassCastException if the view with that id is not a TextView, and
        // NullPointerException if no view has that id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The views in the group, first to last. */
    public static List<View> children(ViewGroup group) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) children.add(group.getChildAt(i));
        return children;
    }

    /** Lets the main looper run for the given time, giving background threads room in between. */
    public static void run(long millis) {
        // Time moves in steps of 100 ms, so a value that is not a multiple of 100 rounds up (150
        // gives two steps, 200 ms) and 0 runs nothing. Each step first sleeps 20 ms of real time
        // so background threads can post their results. It then advances the paused main looper's
        // clock, running every message that falls due.
        for (long done = 0; done < millis; done += 100) {
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper, without moving its clock, until the condition holds (10 s at most). */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        // The 10 s limit is 500 tries with a 20 ms sleep each. On timeout it returns without
        // failing, leaving the test's next assertion to catch it. idle runs only the messages that
        // are due now.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Takes the step while the AsyncTasks it starts wait, and gives those tasks to run later. */
    public static List<Runnable> heldTasks(Runnable step) {
        List<Runnable> tasks = new ArrayList<>();
        // While the override is set, each AsyncTask's work is added to the list instead of run.
        // Passing null restores the usual executor, so tasks started after this call run normally.
        // The caller runs the held tasks in the order they were started.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        step.run();
        ShadowPausedAsyncTask.overrideExecutor(null);
        return tasks;
    }

    /** Scrolls the list a screen down and back while the thumbnails it starts loading wait; gives those loads. */
    public static List<Runnable> scrollDownAndBack(AbsListView list) {
        return heldTasks(() -> {
            // Scrolling by the list's own height moves one full screen, so rows are recycled on
            // the way down and again on the way back.
            list.scrollListBy(list.getHeight());
            list.scrollListBy(-list.getHeight());
        });
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Wrapped so that run and runUntil need not declare InterruptedException.
            throw new RuntimeException(e);
        }
    }

    /** This app's process and one process for each other package, as the host lists them running. */
    public static void running(String... packageNames) {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // This app comes first with pid 1. Each other package gets the next pid, 2, 3 and so on,
        // because the size is read before the add.
        processes.add(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()}));
        for (String packageName : packageNames) {
            processes.add(new ActivityManager.RunningAppProcessInfo(packageName, processes.size() + 1, new String[]{packageName}));
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        // ended is static and outlives a test, so it is emptied here for each new set of
        // processes.
        EndingActivityManager.ended.clear();
    }

    /** The host's activity manager, recording every package whose background processes it was asked to end. */
    @Implements(ActivityManager.class)
    public static class EndingActivityManager extends ShadowActivityManager {
        /**
         * Shared by every instance and every test; only running clears it.
         */
        public static final List<String> ended = new ArrayList<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            ended.add(packageName);
        }
    }
}
