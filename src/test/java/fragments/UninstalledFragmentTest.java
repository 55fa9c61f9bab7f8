/*
 * Tests the uninstall history screen: the empty message, rows from uninstalled-app records with a
 * date and time, search by name, and opening the store page for a tapped row's package. It also
 * checks that reopening the screen adds no extra text watcher to the search field. After a menu
 * round trip, tapping a row must open the app the new search shows.
 */
package fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import database.DBAdapter;
import testutil.Host;
import uninstall.apps.uninstall.free.MainActivity;
import uninstall.apps.uninstall.free.R;

import static fragments.MenuFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.app;
import static testutil.Host.startMainScreen;
import static testutil.Host.text;

@RunWith(RobolectricTestRunner.class)
public class UninstalledFragmentTest {

    @Test
    public void listsHistoryWithTimeSearchesAndOpensStorePage() {
        MainActivity activity = startMainScreen().get();
        tap(activity, R.id.menuImg);
        tap(activity, R.id.uninstalledAppsRel);
        TextView message = activity.findViewById(R.id.messageTxt);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.no_app_uninstall), message.getText().toString());

        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertSingleUninstalledApp(app("Notes", "com.example.notes", 1000));
        db.insertSingleUninstalledApp(app("Chess", "com.example.chess", 2000));
        db.insertSingleUninstalledApp(app("Navigator", "com.example.nav", 3000));
        db.close();
        tap(activity, R.id.menuImg);
        tap(activity, R.id.uninstalledAppsRel);
        RecyclerView list = activity.findViewById(R.id.uninstallAppRv);
        assertEquals(View.GONE, activity.findViewById(R.id.messageTxt).getVisibility());
        assertEquals(3, list.getChildCount());
        // Chess is the middle row, and its time text must match the yyyy-MM-dd HH:mm shape.
        assertEquals("Chess", text(list.getChildAt(1), R.id.appNameTxt));
        assertTrue(text(list.getChildAt(1), R.id.dateTimeTxt).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        tap(activity, R.id.searchImg);
        ((EditText) activity.findViewById(R.id.searchTxt)).setText("n");
        Host.run(300);
        assertEquals(2, list.getChildCount());
        assertEquals("Navigator", text(list.getChildAt(1), R.id.appNameTxt));
        // Tapping the second filtered row must open Navigator's package page.
        list.getChildAt(1).performClick();
        Host.run(300);
        assertEquals("market://details?id=com.example.nav",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void reopeningTheHistoryKeepsOneSearchWatcher() {
        MainActivity activity = startMainScreen().get();
        tap(activity, R.id.menuImg);
        tap(activity, R.id.uninstalledAppsRel);
        EditText search = activity.findViewById(R.id.searchTxt);
        // The watcher count after the first opening is the baseline, and a second opening must not
        // raise it.
        int watchers = shadowOf(search).getWatchers().size();
        tap(activity, R.id.menuImg);
        tap(activity, R.id.uninstalledAppsRel);
        assertEquals(watchers, shadowOf(search).getWatchers().size());
    }

    @Test
    public void searchingAgainAfterTheMenuOpensTheTappedApp() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertSingleUninstalledApp(app("Notes", "com.example.notes", 1000));
        db.insertSingleUninstalledApp(app("Chess", "com.example.chess", 2000));
        db.close();
        MainActivity activity = startMainScreen().get();
        // After the menu round trip the second query "c" leaves Chess, and tapping it must open
        // Chess's page.
        MainScreen.searchAgainAfterMenu(activity, R.id.uninstalledAppsRel, "n", "c");
        RecyclerView list = activity.findViewById(R.id.uninstallAppRv);
        assertEquals("Chess", text(list.getChildAt(0), R.id.appNameTxt));
        list.getChildAt(0).performClick();
        Host.run(300);
        assertEquals("market://details?id=com.example.chess",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
