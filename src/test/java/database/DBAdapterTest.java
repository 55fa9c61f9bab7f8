package database;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.AppsModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    private static AppsModel app(String name, String packageName) {
        AppsModel model = new AppsModel();
        model.setAppName(name);
        model.setPackageName(packageName);
        model.setVersionName("2.0");
        model.setVersionCode("20");
        model.setTotalSize(4200000);
        model.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        return model;
    }

    @Test
    public void keepsUninstalledAppsOncePerPackage() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        assertTrue(db.insertSingleUninstalledApp(app("Notes", "com.example.notes")) > 0);
        assertEquals(0, db.insertSingleUninstalledApp(app("Notes", "com.example.notes")));
        db.insertSingleUninstalledApp(app("Chess", "com.example.chess"));

        assertEquals(2, db.getAllUninstalledAppsList().size());
        AppsModel notes = db.getAllUninstalledAppsList().get(0);
        assertEquals("com.example.notes", notes.getPackageName());
        assertEquals(4200000, notes.getTotalSize());
        assertFalse(notes.getUninstallTime().isEmpty());

        assertFalse(db.checkAlreadyExist("com.example.notes"));
        db.insertUninstalledPackage("com.example.notes");
        assertTrue(db.checkAlreadyExist("com.example.notes"));
    }

    @Test
    public void keepsSavedApksUntilDeleted() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertSaveApp(app("Notes", "com.example.notes"), "/sdcard/app/Notes.apk");
        db.insertSaveApp(app("Notes", "com.example.notes"), "/sdcard/app/Notes.apk");
        db.insertSaveApp(app("Chess", "com.example.chess"), "/sdcard/app/Chess.apk");
        assertEquals(2, db.getAllSaveAppsList().size());
        assertEquals("/sdcard/app/Notes.apk", db.getAllSaveAppsList().get(0).getFilePath());

        db.deleteAppEntry("com.example.notes");
        assertEquals(1, db.getAllSaveAppsList().size());
        db.deleteSavedApkTable();
        assertEquals(0, db.getAllSaveAppsList().size());
    }
}
