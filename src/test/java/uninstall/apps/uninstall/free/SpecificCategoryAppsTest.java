/*
 * Covers the permission category screen and the screens and options reached from its rows. Apps
 * are installed with chosen permissions and backup APKs of a set size, and the camera category is
 * opened from the permission overview. Each row can open the single-app permission list or an
 * options dialog. The dialog can open settings, the store page or the app, share the APK, or
 * uninstall with a backup. The later tests check that a copy saved for one app outlives another
 * app's options being closed, and that a copy that failed to save leaves no share pending. Rows
 * are looked up by app name through rows().
 */
package uninstall.apps.uninstall.free;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testutil.Host;
import utils.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpecificCategoryAppsTest {

    /** The list's rows on screen by app name. */
    private static Map<String, View> rows(RecyclerView list) {
        // Only rows currently laid out are included, and a repeated name keeps the later row.
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.put(text(list.getChildAt(i).findViewById(R.id.appNameTxt)), list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void categoryListsItsAppsWithPermissionsAndOptions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Maps declares three permissions, one of them camera. Chat has camera among two. Notes
        // has none in that category, so only two rows are expected.
        PackageInfo maps = Host.install("com.example.maps", "Maps", 0, "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.CAMERA", "android.permission.INTERNET");
        // Host.file gives the APK 1000 bytes; copies are later checked against this length.
        File apk = Host.file(app.getFilesDir(), "maps.apk", 1000);
        maps.applicationInfo.sourceDir = apk.getPath();
        // The source directory is changed on the PackageInfo after the first install, so the
        // package is installed again to carry the APK path.
        shadowOf(app.getPackageManager()).installPackage(maps);
        ComponentName launcher = Host.launcher("com.example.maps");
        Host.install("com.example.chat", "Chat", 0, "android.permission.READ_CONTACTS", "android.permission.CAMERA");
        Host.install("com.example.notes", "Notes", 0, "android.permission.WRITE_EXTERNAL_STORAGE");
        ActivityController<AppPermissionActivity> overview = AppPermissionActivityTest.openFromMainScreen();

        overview.get().findViewById(R.id.cameraRel).performClick();
        SpecificCategoryApps category = Robolectric.buildActivity(SpecificCategoryApps.class,
                shadowOf(overview.get()).getNextStartedActivity()).setup().get();
        RecyclerView list = category.findViewById(R.id.savedAppRv);
        Map<String, View> rows = rows(list);
        assertEquals(2, rows.size());
        // Each row counts all of the app's permissions, not only those in the category.
        assertEquals("3 Permissions", text(rows.get("Maps").findViewById(R.id.appsCountTxt)));
        assertEquals("2 Permissions", text(rows.get("Chat").findViewById(R.id.appsCountTxt)));

        rows.get("Maps").performClick();
        Specific_App_Permission permissions = Robolectric.buildActivity(Specific_App_Permission.class,
                shadowOf(category).getNextStartedActivity()).setup().get();
        assertEquals("Maps", text(permissions.findViewById(R.id.titleTxt)));
        assertEquals("Permissions: 3", text(permissions.findViewById(R.id.noOfPermissionTxt)));
        RecyclerView permissionList = permissions.findViewById(R.id.savedAppRv);
        int red = permissions.getResources().getColor(R.color.holo_red_dark);
        // Row 1 is CAMERA, drawn in the red colour. Row 2 is INTERNET, drawn in another colour.
        TextView camera = permissionList.getChildAt(1).findViewById(R.id.pointTxt);
        TextView internet = permissionList.getChildAt(2).findViewById(R.id.pointTxt);
        assertEquals("android.permission.CAMERA", text(camera));
        assertEquals(red, camera.getCurrentTextColor());
        assertEquals("android.permission.INTERNET", text(internet));
        assertNotEquals(red, internet.getCurrentTextColor());

        rows.get("Maps").findViewById(R.id.installRel).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals("Maps", text(options.findViewById(R.id.appNameTxt)));
        // This row opens the app's details settings. The starts are posted after the dialog
        // closes, so the clock is moved on 300 ms before each is read.
        options.findViewById(R.id.openAppLin).performClick();
        Host.run(300);
        Intent settings = shadowOf(category).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.maps", settings.getDataString());
        options.findViewById(R.id.reviewRel).performClick();
        Host.run(300);
        assertEquals("market://details?id=com.example.maps", shadowOf(category).getNextStartedActivity().getDataString());
        // This row launches the app's own launcher activity.
        options.findViewById(R.id.settingRel).performClick();
        Host.run(300);
        assertEquals(launcher, shadowOf(category).getNextStartedActivity().getComponent());
        options.findViewById(R.id.ShareImg).performClick();
        // The shared copy is named by package and version name inside SafeUninstaller on external
        // storage.
        File backup = new File(Environment.getExternalStorageDirectory(), "SafeUninstaller/com.example.maps_1.0.apk");
        // Sharing goes through a chooser whose inner intent streams the copy.
        Intent share = shadowOf(category).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(backup), share.getParcelableExtra(Intent.EXTRA_STREAM));

        backup.delete();
        // The copy is deleted first, so with backups switched on the uninstall must create it
        // again.
        Prefs.setBackUpStatus(true);
        options.findViewById(R.id.uninstallRel).performClick();
        Host.run(300);
        Intent uninstall = shadowOf(category).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.maps", uninstall.getDataString());
        assertTrue(backup.exists());

        // an update of Chat removes and adds it again: it stays listed
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat")).putExtra(Intent.EXTRA_REPLACING, true));
        // A removal flagged as replacing keeps the row, because the app is installed again
        // straight after.
        Host.run(300);
        assertEquals(2, list.getAdapter().getItemCount());
        shadowOf(app.getPackageManager()).deletePackage("com.example.maps");
        // A plain removal drops Maps, leaving one row.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps")));
        Host.run(300);
        assertEquals(1, list.getAdapter().getItemCount());
        // the backup now belongs to the removed app: closing another app's options keeps it
        rows(list).get("Chat").findViewById(R.id.installRel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.closeImg).performClick();
        assertTrue(backup.exists());
        overview.pause().resume();
        // Resuming the overview reloads its counts, so the test waits for the progress bar to go
        // before reading the camera count.
        Host.runUntil(() -> overview.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertTrue(text(overview.get().findViewById(R.id.cameraAppsCountTxt)).startsWith("1 "));
    }

    /** The camera category with Maps (its APK on the host) and Chat, opened from the overview. */
    private static SpecificCategoryApps cameraApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo maps = Host.install("com.example.maps", "Maps", 0, "android.permission.CAMERA");
        // This mirrors the first test's setup: Maps gets its 1000-byte APK and a second install,
        // and Chat shares the camera category.
        maps.applicationInfo.sourceDir = Host.file(app.getFilesDir(), "maps.apk", 1000).getPath();
        shadowOf(app.getPackageManager()).installPackage(maps);
        Host.install("com.example.chat", "Chat", 0, "android.permission.CAMERA");
        ActivityController<AppPermissionActivity> overview = AppPermissionActivityTest.openFromMainScreen();
        overview.get().findViewById(R.id.cameraRel).performClick();
        return Robolectric.buildActivity(SpecificCategoryApps.class, shadowOf(overview.get()).getNextStartedActivity()).setup().get();
    }

    /** Shares the app's APK from its options, then leaves them through the cache hint. */
    private static void shareAndLeave(SpecificCategoryApps category, String name) {
        rows(category.findViewById(R.id.savedAppRv)).get(name).findViewById(R.id.installRel).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.ShareImg).performClick();
        // After sharing, the dialog is left through the cache link rather than close or back.
        options.findViewById(R.id.clearCacheTxt).performClick();
    }

    private static Dialog options(SpecificCategoryApps category, String name) {
        rows(category.findViewById(R.id.savedAppRv)).get(name).findViewById(R.id.installRel).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static final File MAPS_COPY = new File(Environment.getExternalStorageDirectory(), "SafeUninstaller/com.example.maps_1.0.apk");

    @Test
    public void anEarlierCopyOutlivesAnotherAppsOptionsClosedWithBack() throws Exception {
        SpecificCategoryApps category = cameraApps();
        shareAndLeave(category, "Maps");
        options(category, "Chat").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The full 1000 bytes confirm that the Maps copy was neither deleted nor truncated.
        assertEquals(1000, MAPS_COPY.length());
    }

    @Test
    public void anEarlierCopyOutlivesAnotherAppsCancelledUninstall() throws Exception {
        SpecificCategoryApps category = cameraApps();
        shareAndLeave(category, "Maps");
        // The uninstall is started for a result, and cancelling it must not touch the Maps copy.
        options(category, "Chat").findViewById(R.id.uninstallRel).performClick();
        Host.run(300);
        shadowOf(category).receiveResult(shadowOf(category).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1000, MAPS_COPY.length());
    }

    @Test
    public void aCopyThatCannotBeSavedIsToldAndSharesNothingLater() throws Exception {
        SpecificCategoryApps category = cameraApps();
        // A 10-byte file where the backup directory belongs means the copy cannot be written.
        File blocker = Host.file(Environment.getExternalStorageDirectory(), "SafeUninstaller", 10);
        Dialog maps = options(category, "Maps");
        maps.findViewById(R.id.ShareImg).performClick();
        assertEquals("The APK could not be saved", ShadowToast.getTextOfLatestToast());
        maps.findViewById(R.id.closeImg).performClick();

        // With the blocker gone and backups on, the queue of starts is drained. Only the
        // uninstall's own starts are then collected.
        blocker.delete();
        Prefs.setBackUpStatus(true);
        while (shadowOf(category).getNextStartedActivity() != null) ;
        options(category, "Maps").findViewById(R.id.uninstallRel).performClick();
        Host.run(300);
        List<String> actions = new ArrayList<>();
        for (Intent next = shadowOf(category).getNextStartedActivity(); next != null; next = shadowOf(category).getNextStartedActivity()) {
            actions.add(next.getAction());
        }
        assertTrue(actions.contains(Intent.ACTION_UNINSTALL_PACKAGE));
        // The failed share must not come back as a chooser when the uninstall later saves the
        // copy.
        assertFalse(actions.contains(Intent.ACTION_CHOOSER));
    }
}
