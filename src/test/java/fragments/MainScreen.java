/*
 * Test helpers that drive the app's main screen from outside. They register fake packages with
 * Robolectric's package manager, start MainActivity and wait for its tab list to fill. They then
 * read the pager's current page, its RecyclerView rows, and the started activities, services and
 * dialogs. install and installApps must run before start, because the list is built from what the
 * package manager holds when the screen loads. started and startedServices drain Robolectric's
 * queues, so each call sees only what happened since the previous one.
 */
package fragments;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import testutil.Host;
import uninstall.apps.uninstall.free.MainActivity;
import uninstall.apps.uninstall.free.R;

import static org.robolectric.Shadows.shadowOf;

/** The main screen reached as a user does: apps installed on the host, the splash, then the tabs. */
class MainScreen {

    /**
     * Milliseconds in a day. install multiplies it by daysAgo as a long, so 400 days gives
     * 34560000000 ms with no int overflow.
     */
    private static final long DAY = 86400000L;

    /** Installs an app whose APK file has the given size, installed the given days ago. */
    static PackageInfo install(String packageName, String label, String version, int flags, boolean enabled, long apkSize, int daysAgo) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = Host.install(packageName, label, flags);
        File apk = Host.file(app.getCacheDir(), packageName + ".apk", apkSize);
        info.versionName = version;
        // Install and update times are both moved back by daysAgo. For 3 days that is 259200000 ms
        // before now, and this gap sets the order of the Recent Apps strip.
        info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis() - daysAgo * DAY;
        // Both source paths point at the cache-dir file of apkSize bytes. The code-size column and
        // shared copies read this file back, as with Weather's 12800000 bytes.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.enabled = enabled;
        // Registers the PackageInfo only after every field is set, then gives the package an icon
        // drawable.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(0xff336699));
        return info;
    }

    /** Three user apps, two system apps and a disabled user app. */
    static void installApps() throws Exception {
        // Notes is the only app with a data directory: 300000 bytes under files and 50000 under
        // cache. The tests expect these as 293.0 KB data and 48.8 KB cache.
        PackageInfo notes = install("com.example.notes", "Notes", "2.1", 0, true, 4200000, 3);
        File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes-data");
        Host.file(new File(data, "files"), "notes.db", 300000);
        Host.file(new File(data, "cache"), "pages.tmp", 50000);
        notes.applicationInfo.dataDir = data.getPath();
        // Registers Notes a second time now that dataDir is set, so the package manager holds the
        // record with its data directory.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);
        install("com.example.weather", "Weather", "5.0.2", 0, true, 12800000, 40);
        install("com.example.chess", "Chess", "1.4", 0, true, 7300000, 120);
        // Camera and Settings carry FLAG_SYSTEM and are the apps expected on the system tab. Old
        // Mail below is the one user app installed with enabled false.
        install("com.example.camera", "Camera", "9.0", ApplicationInfo.FLAG_SYSTEM, true, 25000000, 400);
        install("com.example.settings", "Settings", "14", ApplicationInfo.FLAG_SYSTEM, true, 3100000, 300);
        install("com.example.oldmail", "Old Mail", "3.3", 0, false, 9400000, 200);
        // Gives the data directory 1000000 blocks, 400000 of them free and available, so storage
        // queries on it return fixed numbers.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 400000, 400000);
    }

    /** Starts the app as a returning user and waits until the shown tab lists its apps. */
    static MainActivity start() throws Exception {
        // The controller's activity goes through listed, so callers get it only once rows exist.
        return listed(Host.startMainScreen().get());
    }

    /** Waits until the shown tab of the (re)started main screen lists its apps. */
    static MainActivity listed(MainActivity activity) throws Exception {
        // Polls until the shown tab's adapter exists and has at least one item. It then runs 1500
        // ms more, so work queued after the first items finishes before any assertion.
        Host.runUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() > 0);
        Host.run(1500);
        return activity;
    }

    /** The activities started since the last call, oldest first. */
    static List<Intent> started(Activity activity) {
        List<Intent> intents = new ArrayList<>();
        // Each getNextStartedActivity call removes the intent it returns. Looping until null
        // empties the queue, so a second call right after returns an empty list.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            intents.add(next);
        }
        return intents;
    }

    static Intent lastStarted(Activity activity) {
        List<Intent> intents = started(activity);
        // Returns the newest intent, or null when nothing was started. Older intents are drained
        // as well and cannot be read afterwards.
        return intents.isEmpty() ? null : intents.get(intents.size() - 1);
    }

    /** The services started since the last call. */
    static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent next = app.getNextStartedService(); next != null; next = app.getNextStartedService()) {
            // Keeps only the component class name, so every queued service intent must name a
            // component.
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    static int imageRes(ImageView view) {
        // The resource id the drawable was created from, which tells the select-all checkbox
        // states apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static String dialogText(int id) {
        // Reads the view from whichever dialog was shown last, not necessarily the one a test is
        // holding.
        return Host.text(ShadowDialog.getLatestDialog(), id);
    }

    static void selectTab(MainActivity activity, int index) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(index).select();
        // Waits 1000 ms so the pager page and its list settle before callers read them.
        Host.run(1000);
    }

    /** The page view of the tab shown now. */
    static View page(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Gets the fragment for the pager's current position and returns its root view. Every
        // reader below therefore follows whichever tab is selected at the time of the call.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    static RecyclerView list(MainActivity activity) {
        return page(activity).findViewById(R.id.savedAppRv);
    }

    /** The rows on screen of the shown tab. */
    static List<View> rows(MainActivity activity) {
        // Only children the RecyclerView has laid out are returned, so apps outside the screen are
        // missing.
        return Host.children(list(activity));
    }

    static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        // Names come out in the RecyclerView's child order.
        for (View row : rows(activity)) names.add(Host.text(row, R.id.appNameTxt));
        return names;
    }

    /** Opens the menu row's screen and searches it, goes to the menu and back, and types the second query into the search field still open there. */
    static void searchAgainAfterMenu(MainActivity activity, int menuRow, String first, String second) {
        MenuFragmentTest.tap(activity, R.id.menuImg);
        MenuFragmentTest.tap(activity, menuRow);
        Host.run(500);
        MenuFragmentTest.tap(activity, R.id.searchImg);
        EditText search = activity.findViewById(R.id.searchTxt);
        search.setText(first);
        Host.run(300);
        MenuFragmentTest.tap(activity, R.id.menuImg);
        MenuFragmentTest.tap(activity, menuRow);
        Host.run(500);
        search.setText(second);
        Host.run(300);
    }

    static View row(MainActivity activity, String name) {
        // Matches the name text exactly and returns the first such row. Returns null when no
        // laid-out row has the name, which tests use to show an app left the list.
        for (View row : rows(activity)) if (Host.text(row, R.id.appNameTxt).equals(name)) return row;
        return null;
    }
}
