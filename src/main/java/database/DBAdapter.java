/*
 * Persists app records in three SQLite tables: saved apps, uninstalled apps with an uninstall
 * time, and a bare list of uninstalled package names. A caller builds a DBAdapter and calls open()
 * to get the writable database. It then runs the insert, query and delete methods and finally
 * calls close(). Rows are written from AppsModel fields with icons stored as PNG blobs, and the
 * read methods rebuild AppsModel objects from those rows.
 */
package database;

import AppDelegate.AppDelegate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import model.AppsModel;

/**
 * Stores saved apps, uninstalled apps and uninstalled package names
 * using *SQLite DataBase*
 */
public class DBAdapter {
    /**
     * Table of plain package names; insertUninstalledPackage checks it before each write, so a
     * name is stored once.
     */
    public static final String UNINSTALLED_PACKAGE_TABLE = "uninstalled_package_table";

    public static final String UNINSTALLED_TABLE = "uninstalled_apps";
    public static final String SAVED_TABLE = "saved_apps";

    private DBHelper dbHelper;
    /**
     * Static and assigned only by open(), so all adapters share whichever database was opened
     * last; every other data method needs it set first.
     */
    private static SQLiteDatabase database;

    private final Context context;

    public DBAdapter(Context context) {
        this.context = context;
        dbHelper = new DBHelper(this.context);
    }

    /**
     * Returns this so open() can be chained onto the constructor.
     */
    public DBAdapter open() {
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Removes every row from the saved-apps table but keeps the table itself.
     */
    public void deleteSavedApkTable() {
        String sql = "delete from " + SAVED_TABLE;
        database.execSQL(sql);

    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Deletes the whole database file by name, taking all three tables with it.
     */
    public void dropDatabase() {
        context.deleteDatabase(DBHelper.DB_NAME);
    }

    /**
     * Inserts only when no saved row has the same package name, so a repeated call keeps the first
     * copy. Any failure while building or inserting the row, such as a null icon bitmap, is
     * printed and that row is skipped.
     */
    public void insertSaveApp(AppsModel saveAppmodel, String filePath) {
        ContentValues value = new ContentValues();
        String query = "select * from " + SAVED_TABLE + " where packageName=?";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(saveAppmodel.getPackageName())});
        if (cursor.getCount() == 0) {

            try {
                value.put(DBHelper.APP_NAME, saveAppmodel.getAppName());
                value.put(DBHelper.PACKAGE_NAME, saveAppmodel.getPackageName());
                value.put(DBHelper.FILE_PATH, filePath);
                value.put(DBHelper.VERSION_NAME, saveAppmodel.getVersionName());
                value.put(DBHelper.VERSION_CODE, saveAppmodel.getVersionCode());
                value.put(DBHelper.FIRST_INSTALL_TIME, saveAppmodel.getFirstInstallTime());
                value.put(DBHelper.LAST_UPDATE_TIME, saveAppmodel.getLastUpdateTime());
                value.put(DBHelper.APP_SIZE, saveAppmodel.getTotalSize());

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the stored
                // bytes.
                saveAppmodel.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
                value.put(DBHelper.APP_ICON, stream.toByteArray());

                database.insert(SAVED_TABLE, null, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The cursor is closed whether or not a row was inserted.
        cursor.close();
    }

    public void deleteAppEntry(String packageName) {
        String sql = "delete  from " + SAVED_TABLE + " where packageName=?";
        // The name is bound as a parameter; String.valueOf turns a null name into the text "null",
        // so that call matches no real package.
        database.execSQL(sql, new Object[]{String.valueOf(packageName)});
    }

    /**
     * Walks the cursor from the first row, and an empty table gives an empty list. Times and size
     * sit in TEXT columns, so they are parsed back: times through Long.parseLong, size through
     * Double.parseDouble, then truncated to long.
     */
    public ArrayList<AppsModel> getAllSaveAppsList() {
        ArrayList<AppsModel> saveAppsList = new ArrayList<>();
        String selectQuery = "select * from " + SAVED_TABLE;
        Cursor cursor = database.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    AppsModel asmodel = new AppsModel();
                    asmodel.setAppName(cursor.getString(cursor.getColumnIndex(DBHelper.APP_NAME)));
                    asmodel.setPackageName(cursor.getString(cursor.getColumnIndex(DBHelper.PACKAGE_NAME)));
                    asmodel.setFilePath(cursor.getString(cursor.getColumnIndex(DBHelper.FILE_PATH)));
                    asmodel.setVersionName(cursor.getString(cursor.getColumnIndex(DBHelper.VERSION_NAME)));
                    asmodel.setVersionCode(cursor.getString(cursor.getColumnIndex(DBHelper.VERSION_CODE)));
                    asmodel.setFirstInstallTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(DBHelper.FIRST_INSTALL_TIME))));
                    asmodel.setLastUpdateTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(DBHelper.LAST_UPDATE_TIME))));
                    asmodel.setTotalSize((long) Double.parseDouble(cursor.getString(cursor.getColumnIndex(DBHelper.APP_SIZE))));

                    // Each icon blob is decoded back to a Bitmap.
                    byte[] image = cursor.getBlob(cursor.getColumnIndex(DBHelper.APP_ICON));
                    asmodel.setBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
                    saveAppsList.add(asmodel);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // After an SQLException the rows built so far are still returned.
        cursor.close();
        return saveAppsList;
    }

    /**
     * Uses the same column mapping as getAllSaveAppsList, plus the uninstall time, which is kept
     * as the stored string.
     */
    public ArrayList<AppsModel> getAllUninstalledAppsList() {
        ArrayList<AppsModel> uninstallAppsList = new ArrayList<>();
        String selectQuery = "select * from " + UNINSTALLED_TABLE;

        Cursor cursor = database.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    AppsModel umodel = new AppsModel();
                    umodel.setAppName(cursor.getString(cursor.getColumnIndex(DBHelper.APP_NAME)));
                    umodel.setPackageName(cursor.getString(cursor.getColumnIndex(DBHelper.PACKAGE_NAME)));
                    umodel.setFilePath(cursor.getString(cursor.getColumnIndex(DBHelper.FILE_PATH)));
                    umodel.setVersionName(cursor.getString(cursor.getColumnIndex(DBHelper.VERSION_NAME)));
                    umodel.setVersionCode(cursor.getString(cursor.getColumnIndex(DBHelper.VERSION_CODE)));
                    umodel.setFirstInstallTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(DBHelper.FIRST_INSTALL_TIME))));
                    umodel.setLastUpdateTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(DBHelper.LAST_UPDATE_TIME))));
                    umodel.setTotalSize((long) Double.parseDouble(cursor.getString(cursor.getColumnIndex(DBHelper.APP_SIZE))));
                    umodel.setUninstallTime(cursor.getString(cursor.getColumnIndex(DBHelper.UNINSTALL_TIME)));
                    byte[] image = cursor.getBlob(cursor.getColumnIndex(DBHelper.APP_ICON));
                    umodel.setBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
                    uninstallAppsList.add(umodel);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        cursor.close();
        return uninstallAppsList;
    }

    /**
     * Inserts every model in list order without checking for duplicates. It returns the row id of
     * the last insert, or 0 for an empty list; insert gives -1 for a row it rejects. An exception,
     * such as a null bitmap, stops the loop at that element. No uninstall time is written here, so
     * these rows read back with a null uninstall time.
     */
    public long insertUninstalledApp(ArrayList<AppsModel> list) {
        long rowId = 0;
        try {
            if (list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    ContentValues value = new ContentValues();
                    AppsModel asmodel = list.get(i);
                    value.put(DBHelper.APP_NAME, asmodel.getAppName());
                    value.put(DBHelper.PACKAGE_NAME, asmodel.getPackageName());
                    value.put(DBHelper.FILE_PATH, asmodel.getFilePath());
                    value.put(DBHelper.VERSION_NAME, asmodel.getVersionName());
                    value.put(DBHelper.VERSION_CODE, asmodel.getVersionCode());
                    value.put(DBHelper.FIRST_INSTALL_TIME, asmodel.getFirstInstallTime());
                    value.put(DBHelper.LAST_UPDATE_TIME, asmodel.getLastUpdateTime());
                    value.put(DBHelper.APP_SIZE, asmodel.getTotalSize());

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    asmodel.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] image = stream.toByteArray();
                    value.put(DBHelper.APP_ICON, image);
                    // Overwritten on each pass, so with three models the result is the third row's
                    // id.
                    rowId = database.insert(UNINSTALLED_TABLE, null, value);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * When no uninstalled row has this package name, it inserts one with an empty file path and
     * the current date-time as the uninstall time, and returns the new row id. When the package
     * already exists it only refreshes the uninstall time and returns 0. A failed insert also
     * returns 0.
     */
    public long insertSingleUninstalledApp(AppsModel appModel) {
        ContentValues value = new ContentValues();
        String query = "select * from " + UNINSTALLED_TABLE + " where packageName=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(appModel.getPackageName())});
        if (cursor.getCount() == 0) {
            // The cursor is closed in both branches before any further database work.
            cursor.close();
            try {
                value.put(DBHelper.APP_NAME, appModel.getAppName());
                value.put(DBHelper.PACKAGE_NAME, appModel.getPackageName());
                value.put(DBHelper.FILE_PATH, "");
                value.put(DBHelper.VERSION_NAME, appModel.getVersionName());
                value.put(DBHelper.VERSION_CODE, appModel.getVersionCode());
                value.put(DBHelper.FIRST_INSTALL_TIME, appModel.getFirstInstallTime());
                value.put(DBHelper.LAST_UPDATE_TIME, appModel.getLastUpdateTime());
                value.put(DBHelper.APP_SIZE, appModel.getTotalSize());
                value.put(DBHelper.UNINSTALL_TIME, AppDelegate.getCurrentDateTime());

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                appModel.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] image = stream.toByteArray();
                value.put(DBHelper.APP_ICON, image);
                return database.insert(UNINSTALLED_TABLE, null, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cursor.close();
            updateProgramData(appModel);
        }
        return 0;
    }

    /**
     * Rows are matched by app name, not package name, so every uninstalled row with that name gets
     * the new time. Errors go to AppDelegate.LogE rather than to a printed stack trace.
     */
    public void updateProgramData(AppsModel appModel) {
        ContentValues value = new ContentValues();
        try {

            value.put(DBHelper.UNINSTALL_TIME, AppDelegate.getCurrentDateTime());
            database.update(UNINSTALLED_TABLE, value,
                    DBHelper.APP_NAME + "=?", new String[]{String.valueOf(appModel.getAppName())});
        } catch (Exception e) {

            AppDelegate.LogE(e);
        }
    }


    /**
     * Skips the insert when checkAlreadyExist finds the name, so the package table stays free of
     * duplicates as long as all writes come through here.
     */
    public void insertUninstalledPackage(String packageName) {
        boolean isAlreadyExist = checkAlreadyExist(packageName);
        if (!isAlreadyExist) {
            try {
                ContentValues value = new ContentValues();
                value.put(DBHelper.uninstalled_Package, packageName);
                database.insert(UNINSTALLED_PACKAGE_TABLE, null, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Selects only the package column with a bound parameter and reports whether any row matched;
     * the cursor is closed on both paths.
     */
    public boolean checkAlreadyExist(String packageName) {
        boolean exists = false;

        String query = "SELECT " + DBHelper.uninstalled_Package + " FROM " + UNINSTALLED_PACKAGE_TABLE + " WHERE " + DBHelper.uninstalled_Package + "=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(packageName)});

        if (cursor.getCount() > 0) {
            exists = true;
            cursor.close();
        } else {
            cursor.close();
        }
        return exists;
    }

    /**
     * Owns the column names, table schemas and version for the single database file. Every column
     * except id and the icon BLOB is TEXT, so numeric fields come back from the cursor as strings.
     */
    static class DBHelper extends SQLiteOpenHelper {

        private static final String id = "id";
        private static final String APP_NAME = "appName";
        private static final String PACKAGE_NAME = "packageName";
        private static final String FILE_PATH = "filePath";
        private static final String VERSION_NAME = "versionName";
        private static final String VERSION_CODE = "versionCode";
        private static final String FIRST_INSTALL_TIME = "firstInstallTime";
        private static final String LAST_UPDATE_TIME = "lastUpdateTime";
        private static final String UNINSTALL_TIME = "uninstall_time";
        private static final String APP_SIZE = "app_size";
        private static final String APP_ICON = "app_icon";

        private static final String uninstalled_Package = "package";
        private static final String DB_NAME = "saveuninstaller.db";
        /**
         * Raising this makes onUpgrade drop all three tables and recreate them empty.
         */
        private static final int DB_VERSION = 1;


        private static final String UNINSTALLED_TABLE_CREATE =
                "CREATE TABLE " + UNINSTALLED_TABLE + " (" + DBHelper.id
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        DBHelper.APP_NAME + " TEXT," +
                        DBHelper.PACKAGE_NAME + " TEXT," +
                        DBHelper.FILE_PATH + " TEXT," +
                        DBHelper.VERSION_NAME + " TEXT," +
                        DBHelper.VERSION_CODE + " TEXT," +
                        DBHelper.FIRST_INSTALL_TIME + " TEXT," +
                        DBHelper.LAST_UPDATE_TIME + " TEXT," +
                        DBHelper.UNINSTALL_TIME + " TEXT," +
                        DBHelper.APP_SIZE + " TEXT," +
                        DBHelper.APP_ICON + " BLOB);";

        private static final String SAVED_TABLE_CREATE =
                "CREATE TABLE " + SAVED_TABLE + " (" + DBHelper.id
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        DBHelper.APP_NAME + " TEXT," +
                        DBHelper.PACKAGE_NAME + " TEXT," +
                        DBHelper.FILE_PATH + " TEXT," +
                        DBHelper.VERSION_NAME + " TEXT," +
                        DBHelper.VERSION_CODE + " TEXT," +
                        DBHelper.FIRST_INSTALL_TIME + " TEXT," +
                        DBHelper.LAST_UPDATE_TIME + " TEXT," +
                        DBHelper.APP_SIZE + " TEXT," +
                        DBHelper.APP_ICON + " BLOB);";

        private static final String UNINSTALLED_PACKAGE_CREATE =
                "CREATE TABLE " + UNINSTALLED_PACKAGE_TABLE + " (" + DBHelper.id
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        DBHelper.uninstalled_Package + " TEXT);";
        private static final String UNINSTALL_PACKAGE_TABLE_CREATE =
                "CREATE TABLE " + UNINSTALLED_PACKAGE_TABLE + " (" + DBHelper.id
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        DBHelper.uninstalled_Package + " TEXT);";

        DBHelper(Context context) {

            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Runs when the database file does not yet exist and creates the uninstalled, saved and
         * package-name tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(UNINSTALLED_TABLE_CREATE);
            db.execSQL(SAVED_TABLE_CREATE);
            db.execSQL(UNINSTALL_PACKAGE_TABLE_CREATE);
        }

        /**
         * Discards all stored rows instead of migrating them, then rebuilds the schema through
         * onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("DBAdapter",
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + UNINSTALLED_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SAVED_TABLE);

            db.execSQL("DROP TABLE IF EXISTS " + UNINSTALLED_PACKAGE_TABLE);
            onCreate(db);
        }
    }
}
