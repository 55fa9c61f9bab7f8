/*
 * Covers the recycle bin of saved APKs: the empty message, rows listed from the database with
 * their sizes, restoring through the package installer, deleting with a left swipe, and search.
 * Each row comes from a DBAdapter entry whose path points at a file under SafeUninstaller, so
 * tests write both before opening the screen from the menu. Several tests search, leave through
 * the menu, come back and search again. They check that a tap or swipe then acts on the row now
 * shown, not on whatever sat at that position before.
 */
package fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import database.DBAdapter;
import testutil.Host;
import uninstall.apps.uninstall.free.MainActivity;
import uninstall.apps.uninstall.free.R;

import static fragments.MenuFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.app;
import static testutil.Host.file;
import static testutil.Host.startMainScreen;
import static testutil.Host.text;

@RunWith(RobolectricTestRunner.class)
public class SavedFragmentTest {

    /** Drags a row to the left across the list, as a finger does. */
    private static void swipeLeft(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        // The drag runs along the row's vertical middle and starts at 90% of the list width.
        float y = child.getTop() + child.getHeight() / 2f;
        float width = list.getWidth();
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
        // Eight moves of 10% each, 10 ms apart, carry the finger from 90% toward 10%. For example,
        // step 3 is at 60% of the width at 30 ms.
        for (int step = 1; step <= 8; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, width * (0.9f - step * 0.1f), y, 0));
        }
        // The finger lifts at 10% of the width, 90 ms after going down.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
        // The wait gives the work the swipe sets off time to finish before callers check files and
        // rows.
        Host.run(1000);
    }

    @Test
    public void listsSavedApksSearchesRestoresAndSwipesAway() throws Exception {
        MainActivity activity = startMainScreen().get();
        tap(activity, R.id.menuImg);
        tap(activity, R.id.savedAppsRel);
        TextView message = activity.findViewById(R.id.messageTxt);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.no_app_recyclebin), message.getText().toString());

        // Files and rows are added only after the empty message is seen, and the menu is used
        // again so the screen reloads them.
        File folder = new File(Environment.getExternalStorageDirectory(), "SafeUninstaller");
        File notes = file(folder, "Notes.apk", 100);
        File chess = file(folder, "Chess.apk", 100);
        File camera = file(folder, "Camera.apk", 100);
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertSaveApp(app("Notes", "com.example.notes", 2048), notes.getPath());
        db.insertSaveApp(app("Chess", "com.example.chess", 3072), chess.getPath());
        db.insertSaveApp(app("Camera", "com.example.camera", 4096), camera.getPath());
        db.close();
        tap(activity, R.id.menuImg);
        tap(activity, R.id.savedAppsRel);
        RecyclerView list = activity.findViewById(R.id.savedAppRv);
        assertEquals(View.GONE, ((TextView) activity.findViewById(R.id.messageTxt)).getVisibility());
        assertEquals(3, list.getChildCount());
        // Chess, the middle row, was stored with 3072 and shows it as 3.0 KB.
        assertEquals("Size: 3.0 KB", ((TextView) list.getChildAt(1).findViewById(R.id.sizeTxt)).getText().toString());

        // Restore must start ACTION_INSTALL_PACKAGE on the saved file's own URI.
        list.getChildAt(1).findViewById(R.id.installRel).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals(Uri.fromFile(chess), install.getData());

        // Swiping the first row away deletes Notes' file and its database row and removes it from
        // the list.
        swipeLeft(list, 0);
        assertFalse(notes.exists());
        assertEquals(2, list.getChildCount());
        db.open();
        assertEquals(2, db.getAllSaveAppsList().size());
        db.close();

        tap(activity, R.id.searchImg);
        EditText search = activity.findViewById(R.id.searchTxt);
        // "ca" leaves only Camera. Clearing the text brings back both remaining rows, with Chess
        // first.
        search.setText("ca");
        Host.run(300);
        assertEquals(1, list.getChildCount());
        assertEquals("Camera", text(list.getChildAt(0), R.id.appNameTxt));
        list.getChildAt(0).findViewById(R.id.installRel).performClick();
        assertEquals(Uri.fromFile(camera), shadowOf(activity).getNextStartedActivity().getData());
        search.setText("");
        Host.run(300);
        assertEquals(2, list.getChildCount());
        // After clearing, index 0 must point at Chess again, so taps follow the list as it is now
        // shown.
        list.getChildAt(0).findViewById(R.id.installRel).performClick();
        assertEquals(Uri.fromFile(chess), shadowOf(activity).getNextStartedActivity().getData());
        swipeLeft(list, 0);
        assertFalse(chess.exists());
        assertTrue(camera.exists());
    }

    /** Notes, Chess and Camera saved in the recycle bin, as the uninstall with backup leaves them. */
    private static File[] saveThree() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "SafeUninstaller");
        File[] files = {file(folder, "Notes.apk", 100), file(folder, "Chess.apk", 100), file(folder, "Camera.apk", 100)};
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertSaveApp(app("Notes", "com.example.notes", 2048), files[0].getPath());
        db.insertSaveApp(app("Chess", "com.example.chess", 3072), files[1].getPath());
        db.insertSaveApp(app("Camera", "com.example.camera", 4096), files[2].getPath());
        db.close();
        return files;
    }

    /** Searches the recycle bin, goes to the menu and back, and types into the search field still open there. */
    private static RecyclerView searchAgainAfterMenu(MainActivity activity, String query) {
        // The first search is always "ca". The checks below require the caller's second query to
        // leave Chess as the only row.
        MainScreen.searchAgainAfterMenu(activity, R.id.savedAppsRel, "ca", query);
        RecyclerView list = activity.findViewById(R.id.savedAppRv);
        assertEquals(1, list.getChildCount());
        assertEquals("Chess", text(list.getChildAt(0), R.id.appNameTxt));
        return list;
    }

    @Test
    public void restoreAfterSearchingAgainInstallsTheTappedApk() throws Exception {
        File[] files = saveThree();
        MainActivity activity = startMainScreen().get();
        RecyclerView list = searchAgainAfterMenu(activity, "ch");
        list.getChildAt(0).findViewById(R.id.installRel).performClick();
        // files[1] is Chess's APK, so the installer must receive the row shown now, not the Camera
        // row that sat first under "ca".
        assertEquals(Uri.fromFile(files[1]), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void swipeAfterSearchingAgainDeletesTheSwipedApk() throws Exception {
        File[] files = saveThree();
        MainActivity activity = startMainScreen().get();
        // Swiping the lone Chess row must delete only Chess, so Notes' file stays.
        swipeLeft(searchAgainAfterMenu(activity, "ch"), 0);
        assertFalse(files[1].exists());
        assertTrue(files[0].exists());
    }

    @Test
    public void restoreStartsTheInstallerInThisTaskForItsResult() throws Exception {
        saveThree();
        MainActivity activity = startMainScreen().get();
        tap(activity, R.id.menuImg);
        tap(activity, R.id.savedAppsRel);
        ((RecyclerView) activity.findViewById(R.id.savedAppRv)).getChildAt(0).findViewById(R.id.installRel).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The install intent must not carry FLAG_ACTIVITY_NEW_TASK.
        assertEquals(0, install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
