/*
 * Drives the app-permissions screen the way a user reaches it, from the main screen's manage-apps
 * dialog, and checks the per-category app counts it shows. The first test installs apps with mixed
 * permissions, one of them a system app, and checks each category count and the tip popup. The
 * second uninstalls one app from a category screen, then recreates the overview with both of its
 * loads held and run back to back. It checks that the remaining app is counted once.
 */
package uninstall.apps.uninstall.free;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import testutil.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.text;

@RunWith(RobolectricTestRunner.class)
public class AppPermissionActivityTest {

    /** Starts the app, and opens "app permissions" from the main screen's manage-apps dialog. */
    static ActivityController<AppPermissionActivity> openFromMainScreen() throws Exception {
        MainActivity main = Host.startMainScreen().get();
        Host.openManageApps(main).findViewById(R.id.securityPermissionRel).performClick();
        // The screen is built from the intent the main screen started, so it gets the same extras.
        ActivityController<AppPermissionActivity> screen = Robolectric.buildActivity(AppPermissionActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The progress bar hides once the counts are loaded; runUntil waits for that for up to 10
        // s.
        Host.runUntil(() -> screen.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void countsUserAppsPerCategoryAndShowsTip() throws Exception {
        Host.install("com.example.maps", "Maps", 0, "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA", "android.permission.INTERNET");
        Host.install("com.example.chat", "Chat", 0, "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                "android.permission.SEND_SMS", "android.permission.CAMERA");
        // none of its permissions is one that the app options dialog describes
        Host.install("com.example.recorder", "Recorder", 0, "android.permission.RECORD_AUDIO",
                "android.permission.RECEIVE_BOOT_COMPLETED", "com.google.android.c2dm.permission.RECEIVE");
        Host.install("com.example.files", "Files", 0, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CALL_PHONE");
        // A system app asking for camera and contacts. The counts below leave it out, so camera
        // shows 2 (Maps and Chat) and contacts shows 1 (Chat).
        Host.install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM, "android.permission.CAMERA", "android.permission.READ_CONTACTS");
        AppPermissionActivity activity = openFromMainScreen().get();

        String suffix = " " + activity.getString(R.string.contains_such_app);
        // Each count text is the number, a space, and the contains_such_app string. Chat asks for
        // two contacts permissions and Maps for two location ones, yet each app counts once.
        assertEquals("1" + suffix, text(activity, R.id.contactAppsCountTxt));
        assertEquals("1" + suffix, text(activity, R.id.locationAppsCountTxt));
        assertEquals("1" + suffix, text(activity, R.id.callingAppsCountTxt));
        assertEquals("1" + suffix, text(activity, R.id.smsAppsCountTxt));
        assertEquals("0" + suffix, text(activity, R.id.calendarAppsCountTxt));
        assertEquals("1" + suffix, text(activity, R.id.notificationAppsCountTxt));
        assertEquals("1" + suffix, text(activity, R.id.storageAppsCountTxt));
        assertEquals("1" + suffix, text(activity, R.id.bootAppsCountTxt));
        assertEquals("2" + suffix, text(activity, R.id.cameraAppsCountTxt));
        assertEquals("1" + suffix, text(activity, R.id.microphoneAppsCountTxt));

        activity.findViewById(R.id.tipImgBtn).performClick();
        // The tip is the latest popup window, and its content view is a single TextView.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(activity.getString(R.string.permissions_security_tip), ((TextView) tip.getContentView()).getText().toString());
    }

    @Test
    public void recreatedAfterAnUninstallItCountsEachAppOnce() throws Exception {
        Host.install("com.example.maps", "Maps", 0, "android.permission.CAMERA");
        Host.install("com.example.chat", "Chat", 0, "android.permission.CAMERA");
        ActivityController<AppPermissionActivity> overview = openFromMainScreen();
        overview.get().findViewById(R.id.cameraRel).performClick();
        // Clicking the camera row starts the category screen, which is built here from that
        // intent.
        SpecificCategoryApps category = Robolectric.buildActivity(SpecificCategoryApps.class, shadowOf(overview.get()).getNextStartedActivity()).setup().get();
        ((RecyclerView) category.findViewById(R.id.savedAppRv)).getChildAt(0).findViewById(R.id.installRel).performClick();
        // The row's install button opens a dialog, and its uninstall row starts the system
        // uninstall with a package: URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.uninstallRel).performClick();
        Host.run(300);
        Uri uninstalled = shadowOf(category).getNextStartedActivity().getData();
        Application app = RuntimeEnvironment.getApplication();
        // The scheme-specific part of package:<name> is the package name. It is removed from the
        // host before the broadcast, as after a real uninstall.
        shadowOf(app.getPackageManager()).deletePackage(uninstalled.getSchemeSpecificPart());
        // The removal broadcast the host would send after the uninstall.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, uninstalled));
        Host.run(300);

        // recreated, the screen loads on create and again on resume for the uninstall; neither load has run yet
        Host.heldTasks(overview::recreate).forEach(Runnable::run);
        Host.runUntil(() -> overview.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        Host.run(300);

        // Only one camera app is left, so the count is 1.
        assertEquals("1 " + overview.get().getString(R.string.contains_such_app), text(overview.get(), R.id.cameraAppsCountTxt));
    }
}
