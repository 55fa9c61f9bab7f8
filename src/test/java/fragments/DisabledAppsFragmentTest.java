/*
 * Checks how the app tabs send the user to system settings screens, with the service.HUD overlay
 * as a guide. Without overlay permission, a settings action opens this app's overlay permission
 * screen and starts no service. With permission, the app's details settings open, service.HUD
 * starts, and AlertBoxes.systemAlertInstruction holds the hint for that action. MainScreen.started
 * and startedServices are called beforehand to take earlier records, so each check sees only what
 * its own tap started.
 */
package fragments;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.Collections;

import testutil.Host;
import uninstall.apps.uninstall.free.MainActivity;
import uninstall.apps.uninstall.free.R;
import utils.AlertBoxes;

import static fragments.MainScreen.lastStarted;
import static fragments.MainScreen.names;
import static fragments.MainScreen.page;
import static fragments.MainScreen.row;
import static fragments.MainScreen.selectTab;
import static fragments.MainScreen.started;
import static fragments.MainScreen.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DisabledAppsFragmentTest {

    @Test
    public void settingsOpenWithTheHudHintOrTheOverlayPermissionScreen() throws Exception {
        MainScreen.installApps();
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = MainScreen.start();
        started(activity);
        startedServices();

        View notes = row(activity, "Notes");
        notes.performClick();
        Host.run(300);
        // Clear cache on the expanded row needs the overlay permission. Since it is missing, this
        // app's permission screen opens and no service starts.
        notes.findViewById(R.id.clearCacheTxt).performClick();
        Intent permission = lastStarted(activity);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());
        assertEquals("package:uninstall.apps.uninstall.free", permission.getDataString());
        assertEquals(Collections.emptyList(), startedServices());

        ShadowSettings.setCanDrawOverlays(true);
        notes.findViewById(R.id.clearCacheTxt).performClick();
        Intent settings = lastStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.notes", settings.getDataString());
        assertEquals(Arrays.asList("service.HUD"), startedServices());
        assertEquals("Tap Storage, then tap Clear Cache.", AlertBoxes.systemAlertInstruction);
        // The HUD stops after a delay between 6.8 and 7.1 seconds: it is still running at 6800 ms
        // and stopped by 7100 ms.
        Host.run(6800);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        Host.run(300);
        assertEquals("service.HUD", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        selectTab(activity, 1);
        started(activity);
        row(activity, "Camera").findViewById(R.id.appNameTxt).performClick();
        // On a tab 1 app, uninstall leads through a second dialog. Its update button opens that
        // app's settings with the disable hint.
        ShadowDialog.getLatestDialog().findViewById(R.id.uninstallRel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.updateTxt).performClick();
        assertEquals("package:com.example.camera", lastStarted(activity).getDataString());
        assertEquals(Arrays.asList("service.HUD"), startedServices());
        assertEquals("Tap Disable to turn this app off.", AlertBoxes.systemAlertInstruction);

        selectTab(activity, 3);
        started(activity);
        // A tap on the row of a tab 3 app opens its settings directly, with the enable hint.
        row(activity, "Old Mail").performClick();
        settings = lastStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.oldmail", settings.getDataString());
        assertEquals(Arrays.asList("service.HUD"), startedServices());
        assertEquals("Tap Enable to turn this app back on.", AlertBoxes.systemAlertInstruction);
    }

    @Test
    public void sortOrMoreDetailsWhileSearchingKeepTheFoundAppUnderTheTap() throws Exception {
        MainScreen.installApps();
        // Another app whose name begins with Old means the query "old m" has to narrow the list to
        // Old Mail.
        MainScreen.install("com.example.oldgames", "Old Games", "1.0", 0, false, 1000000, 500);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = MainScreen.start();
        selectTab(activity, 3);
        activity.findViewById(R.id.titleTxt).performClick();
        ((EditText) activity.findViewById(R.id.searchTxt)).setText("old m");
        Host.run(500);
        started(activity);

        // Sorting while filtered must keep only the found app. A tap must still open Old Mail's
        // settings, not those of whichever app holds that position in the full list.
        activity.findViewById(R.id.sortImg).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sortAZTxt).performClick();
        Host.run(500);
        assertEquals(Arrays.asList("Old Mail"), names(activity));
        row(activity, "Old Mail").performClick();
        assertEquals("package:com.example.oldmail", lastStarted(activity).getDataString());

        // Toggling more or less details redraws the rows; the tapped row must still belong to Old
        // Mail.
        page(activity).findViewById(R.id.showLessMoreLin).performClick();
        Host.run(300);
        assertEquals(Arrays.asList("Old Mail"), names(activity));
        row(activity, "Old Mail").performClick();
        assertEquals("package:com.example.oldmail", lastStarted(activity).getDataString());
        activity.findViewById(R.id.searchImg).performClick();
    }
}
