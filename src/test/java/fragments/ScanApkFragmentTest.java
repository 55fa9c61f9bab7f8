/*
 * Tests the scan for stray APK files on external storage. An empty scan must show the message. A
 * later scan finds .apk files in any folder except the file an installed package's sourceDir
 * points to, and lists each with its name, path relative to storage, and size. Files are deleted
 * one at a time or all at once, always after the same confirm dialog. Each scan is started again
 * from the menu and followed by a wait.
 */
package fragments;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import testutil.Host;
import uninstall.apps.uninstall.free.MainActivity;
import uninstall.apps.uninstall.free.R;

import static fragments.MenuFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.file;
import static testutil.Host.startMainScreen;
import static testutil.Host.text;

@RunWith(RobolectricTestRunner.class)
public class ScanApkFragmentTest {

    private static void confirm() {
        Dialog alert = ShadowDialog.getLatestDialog();
        // The title is checked before confirming, so a different dialog would fail the test.
        assertEquals("Delete the selected files?", text(alert.getWindow().getDecorView(), R.id.titleTxt));
        alert.findViewById(R.id.nowTxt).performClick();
        Host.run(300);
    }

    @Test
    public void listsStrayApksAndDeletesOneThenTheRest() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File installed = new File(storage, "apps/notes.apk");
        // Notes is installed with its sourceDir at apps/notes.apk, so that file, once created, is
        // the installed app's own APK and must be left out.
        PackageInfo notes = Host.install("com.example.notes", "Notes", 0);
        notes.applicationInfo.sourceDir = installed.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);

        MainActivity activity = startMainScreen().get();
        tap(activity, R.id.menuImg);
        tap(activity, R.id.scanAppsRel);
        Host.run(500);
        assertEquals("No unused APK files found", text(activity.getWindow().getDecorView(), R.id.messageTxt));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.messageTxt).getVisibility());
        // Select-all on an empty list leaves the button as plain Delete with no count.
        tap(activity, R.id.selectAllChkBox);
        assertEquals("Delete", text(activity.getWindow().getDecorView(), R.id.uninstallCountTxt));

        File game = file(new File(storage, "Download"), "game.apk", 3072);
        File tool = file(new File(storage, "Old"), "tool.apk", 2048);
        File backup = file(storage, "backup.apk", 1024);
        // The installed APK and a text file are written only for the second scan; notes.txt must
        // not be listed, because it is not an .apk.
        file(installed.getParentFile(), installed.getName(), 512);
        file(storage, "notes.txt", 100);
        tap(activity, R.id.menuImg);
        tap(activity, R.id.scanAppsRel);
        Host.run(500);
        RecyclerView list = activity.findViewById(R.id.savedAppRv);
        assertEquals(View.GONE, activity.findViewById(R.id.messageTxt).getVisibility());
        // There are three results: game, tool and backup. The game row is looked up by name rather
        // than by position.
        assertEquals(3, list.getChildCount());
        View row = null;
        for (int i = 0; i < 3; i++) {
            if (text(list.getChildAt(i), R.id.appNameTxt).equals("game")) {
                row = list.getChildAt(i);
            }
        }
        // The path is shown relative to the storage root, and 3072 bytes show as 3.0 KB.
        assertEquals("Internal Path : Download/game.apk", text(row, R.id.filePathTxt));
        assertEquals("Size : 3.0 KB", text(row, R.id.sizeTxt));

        // Tapping the row and then its delete icon must remove only this file.
        row.performClick();
        row.findViewById(R.id.deleteImg).performClick();
        confirm();
        assertFalse(game.exists());
        assertEquals(2, list.getChildCount());

        tap(activity, R.id.selectAllChkBox);
        assertEquals("Delete (2)", text(activity.getWindow().getDecorView(), R.id.uninstallCountTxt));
        // The two rows left are counted as (2) and free 2048 + 1024 = 3072 bytes, shown as 3.0 KB.
        assertEquals("Frees up\n3.0 KB", text(activity.getWindow().getDecorView(), R.id.freeMemoryTxt));
        tap(activity, R.id.uninstallCountTxt);
        confirm();
        assertFalse(tool.exists());
        assertFalse(backup.exists());
        // Delete-all must spare the installed app's APK, empty the list and reset the button
        // label.
        assertTrue(installed.exists());
        assertEquals(0, list.getChildCount());
        assertEquals("Delete", text(activity.getWindow().getDecorView(), R.id.uninstallCountTxt));
    }

    @Test
    public void searchingAgainAfterTheMenuDeletesTheTappedFile() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File game = file(new File(storage, "Download"), "game.apk", 3072);
        File tool = file(new File(storage, "Old"), "tool.apk", 2048);
        MainActivity activity = startMainScreen().get();
        // The first search is "g", then comes the menu round trip, then "t". Only tool remains,
        // and deleting it must not touch game.
        MainScreen.searchAgainAfterMenu(activity, R.id.scanAppsRel, "g", "t");
        RecyclerView list = activity.findViewById(R.id.savedAppRv);
        assertEquals(1, list.getChildCount());
        assertEquals("tool", text(list.getChildAt(0), R.id.appNameTxt));
        list.getChildAt(0).findViewById(R.id.deleteImg).performClick();
        confirm();
        assertFalse(tool.exists());
        assertTrue(game.exists());
    }
}
