/*
 * Robolectric test of the menu screen. It fakes internal and external storage stats, stray APK
 * files and three saved-app records, then opens the menu from the main screen and checks the
 * storage figures and counters. It then walks each menu row to the fragment it opens and flips
 * night mode, which recreates the activity. Finally it checks that reload and exit both finish the
 * activity. Other tests in this package reuse tap to click a view and wait.
 */
package fragments;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import database.DBAdapter;
import testutil.Host;
import uninstall.apps.uninstall.free.MainActivity;
import uninstall.apps.uninstall.free.R;
import uninstall.apps.uninstall.free.SplashActivity;
import utils.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.app;
import static testutil.Host.file;
import static testutil.Host.startMainScreen;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    /** Taps a view and lets the screen it opens settle. */
    static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // 600 ms lets work posted by the click, such as a fragment change, run before the caller
        // reads the screen.
        Host.run(600);
    }

    static Fragment shown(MainActivity activity) {
        // Each menu row places its screen in targetFrameLayout, so the fragment found there shows
        // where a tap led.
        return activity.getSupportFragmentManager().findFragmentById(R.id.targetFrameLayout);
    }

    @Test
    public void showsStorageAndCountsAndOpensEachRow() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // ShadowStatFs uses 4096-byte blocks. Internal storage is therefore 409600 bytes total
        // with 102400 free, shown as 409.6 kB and 102.4 kB, and the used share is (100 − 25) / 100
        // = 75.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 25, 25);
        // External storage: 200 × 4096 = 819200 bytes, shown as 819.2 kB. With 150 of 200 blocks
        // free, 50 / 200 = 25 appears on its progress bar.
        ShadowStatFs.registerStats(storage, 200, 150, 150);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(storage, true);
        // Two .apk files, one in a subfolder and one at the root, plus a .txt file. The expected
        // unused count of 2 means the subfolder is searched and other extensions are ignored.
        file(new File(storage, "Download"), "game.apk", 100);
        file(storage, "tool.apk", 100);
        file(storage, "notes.txt", 100);
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        // Three saved-app records, which the recycle counter is expected to show as 3.
        db.insertSaveApp(app("Notes", "com.example.notes", 1000), storage + "/SafeUninstaller/Notes.apk");
        db.insertSaveApp(app("Chess", "com.example.chess", 2000), storage + "/SafeUninstaller/Chess.apk");
        db.insertSaveApp(app("Maps", "com.example.maps", 3000), storage + "/SafeUninstaller/Maps.apk");
        db.close();

        ActivityController<MainActivity> controller = startMainScreen();
        MainActivity activity = controller.get();
        tap(activity, R.id.menuImg);
        assertTrue(shown(activity) instanceof Menu_Fragment);
        assertEquals("Menu", ((TextView) activity.findViewById(R.id.titleTxt)).getText().toString());
        assertEquals("102.4 kB", ((TextView) activity.findViewById(R.id.internalFreeMemTxt)).getText().toString());
        assertEquals("409.6 kB", ((TextView) activity.findViewById(R.id.internalTotalMemTxt)).getText().toString());
        assertEquals(75, ((ProgressBar) activity.findViewById(R.id.internalProgressBar)).getProgress());
        assertEquals("819.2 kB", ((TextView) activity.findViewById(R.id.externalTotalMemTxt)).getText().toString());
        assertEquals(25, ((ProgressBar) activity.findViewById(R.id.externalProgressBar)).getProgress());
        assertEquals("3", ((Button) activity.findViewById(R.id.recycleCountBtn)).getText().toString());
        assertEquals("2", ((Button) activity.findViewById(R.id.unusedApkCountBtn)).getText().toString());

        // Each row click is preceded by a menuImg tap, because the row views belong to the menu
        // and another screen now fills targetFrameLayout.
        tap(activity, R.id.uninstalledAppsRel);
        assertTrue(shown(activity) instanceof Uninstalled_Fragment);
        tap(activity, R.id.menuImg);
        tap(activity, R.id.savedAppsRel);
        assertTrue(shown(activity) instanceof Saved_Fragment);
        tap(activity, R.id.menuImg);
        tap(activity, R.id.scanAppsRel);
        assertTrue(shown(activity) instanceof Scan_Apk_Fragment);
        tap(activity, R.id.menuImg);
        tap(activity, R.id.optionsRel);
        assertTrue(shown(activity) instanceof Option_Fragment);
        tap(activity, R.id.menuImg);
        tap(activity, R.id.allAppsRel);
        assertTrue(shown(activity) instanceof AppTabsFragment);
        tap(activity, R.id.menuImg);

        // The toggle stores night mode and recreates the activity. The controller then holds a new
        // instance, and the old reference is replaced.
        tap(activity, R.id.dayNightToggle);
        assertTrue(Prefs.getNightModeStatus());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertNotSame(activity, controller.get());
        activity = controller.get();

        tap(activity, R.id.menuImg);
        tap(activity, R.id.reloadAppsdRel);
        // Reload starts SplashActivity and finishes this activity.
        Intent reload = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), reload.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Clears the finishing flag left by reload so that exit's own finish can be seen.
        shadowOf(activity).resetIsFinishing();
        tap(activity, R.id.exitRel);
        assertTrue(activity.isFinishing());
    }
}
