package fragments;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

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
        Host.run(6800);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        Host.run(300);
        assertEquals("service.HUD", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        selectTab(activity, 1);
        started(activity);
        row(activity, "Camera").findViewById(R.id.appNameTxt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.uninstallRel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.updateTxt).performClick();
        assertEquals("package:com.example.camera", lastStarted(activity).getDataString());
        assertEquals(Arrays.asList("service.HUD"), startedServices());
        assertEquals("Tap Disable to turn this app off.", AlertBoxes.systemAlertInstruction);

        selectTab(activity, 3);
        started(activity);
        row(activity, "Old Mail").performClick();
        settings = lastStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.oldmail", settings.getDataString());
        assertEquals(Arrays.asList("service.HUD"), startedServices());
        assertEquals("Tap Enable to turn this app back on.", AlertBoxes.systemAlertInstruction);
    }
}
