/*
 * Runs DBAdapter against a Robolectric SQLite database. It covers uninstalled-app rows, the
 * separate uninstalled-package list read by checkAlreadyExist, saved-APK entries and a schema
 * upgrade. Each test opens its own adapter and builds rows with Host.app(name, package, size). The
 * assertions fix the rules: a new package inserts with a positive result and a repeated one
 * returns 0, lists come back in insertion order, and the same APK saved twice leaves one row.
 */
package database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import model.AppsModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.Host.app;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    @Test
    public void keepsUninstalledAppsOncePerPackage() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        assertTrue(db.insertSingleUninstalledApp(app("Notes", "com.example.notes", 4200000)) > 0);
        // A repeated package returns 0 and adds no row, which the count of 2 below confirms.
        assertEquals(0, db.insertSingleUninstalledApp(app("Notes", "com.example.notes", 4200000)));
        db.insertSingleUninstalledApp(app("Chess", "com.example.chess", 4200000));

        assertEquals(2, db.getAllUninstalledAppsList().size());
        AppsModel notes = db.getAllUninstalledAppsList().get(0);
        assertEquals("com.example.notes", notes.getPackageName());
        assertEquals(4200000, notes.getTotalSize());
        // The stored row carries an uninstall time even though only name, package and size were
        // passed in.
        assertFalse(notes.getUninstallTime().isEmpty());

        // The package list is kept apart from the app rows, so the Notes row inserted above does
        // not make this true.
        assertFalse(db.checkAlreadyExist("com.example.notes"));
        db.insertUninstalledPackage("com.example.notes");
        assertTrue(db.checkAlreadyExist("com.example.notes"));
    }

    @Test
    public void keepsSavedApksUntilDeleted() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertSaveApp(app("Notes", "com.example.notes", 4200000), "/sdcard/app/Notes.apk");
        db.insertSaveApp(app("Notes", "com.example.notes", 4200000), "/sdcard/app/Notes.apk");
        db.insertSaveApp(app("Chess", "com.example.chess", 4200000), "/sdcard/app/Chess.apk");
        assertEquals(2, db.getAllSaveAppsList().size());
        assertEquals("/sdcard/app/Notes.apk", db.getAllSaveAppsList().get(0).getFilePath());

        // Deleting by package removes only that app's saved entry; deleteSavedApkTable then
        // empties the rest.
        db.deleteAppEntry("com.example.notes");
        assertEquals(1, db.getAllSaveAppsList().size());
        db.deleteSavedApkTable();
        assertEquals(0, db.getAllSaveAppsList().size());
    }

    @Test
    public void storesEachAppOfAnUninstalledList() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertUninstalledApp(new ArrayList<>(Arrays.asList(app("Notes", "com.example.notes", 1000), app("Chess", "com.example.chess", 2000))));
        assertEquals(2, db.getAllUninstalledAppsList().size());
        assertEquals("com.example.chess", db.getAllUninstalledAppsList().get(1).getPackageName());
    }

    @Test
    public void storesTheListsOfLaterCallsToo() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertUninstalledApp(new ArrayList<>(Arrays.asList(app("Notes", "com.example.notes", 1000))));
        // A later batch is appended to the earlier one, not written over it, and it also returns a
        // positive result.
        assertTrue(db.insertUninstalledApp(new ArrayList<>(Arrays.asList(app("Chess", "com.example.chess", 2000)))) > 0);
        assertEquals(2, db.getAllUninstalledAppsList().size());
    }

    @Test
    public void upgradeDropsAndRecreatesEveryTable() {
        DBAdapter.DBHelper helper = new DBAdapter.DBHelper(RuntimeEnvironment.getApplication());
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertUninstalledPackage("com.example.notes");
        // The upgrade runs through a helper built separately from db, yet db's data is gone
        // afterwards, so both reach the same database.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertFalse(db.checkAlreadyExist("com.example.notes"));
    }
}
