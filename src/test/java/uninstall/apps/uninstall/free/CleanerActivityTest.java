/*
 * Runs the cleaner screen over files made in the host's external storage and cache folder: an APK,
 * a thumbnail, an empty folder and a cache file. The first test waits for all five groups and
 * checks what each lists. It then ticks three group checkboxes, cleans, and checks which files are
 * gone. The second test checks that ticking an expanded group notifies the list's observers
 * exactly once.
 */
package uninstall.apps.uninstall.free;

import android.database.DataSetObserver;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import testutil.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.Host.file;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class CleanerActivityTest {

    /** The group rows on screen by title, each with its checkbox. */
    private static Map<String, CheckBox> groupRows(ExpandableListView list) {
        Map<String, CheckBox> rows = new HashMap<>();
        // Only group rows have a listTitle view, so child rows are skipped. Rows scrolled off
        // screen are not children, so they are not found either.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.listTitle);
            if (title != null) {
                rows.put(title.getText().toString(), (CheckBox) row.findViewById(R.id.check));
            }
        }
        return rows;
    }

    @Test
    public void listsEachKindAndCleansTheSelectedGroups() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File apk = file(new File(storage, "Download"), "old.apk", 3000);
        File thumb = file(new File(storage, "DCIM/.thumbnails"), "t1.jpg", 2000);
        File empty = new File(storage, "Empty");
        empty.mkdirs();
        File cache = file(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin", 5000);
        CleanerActivity activity = Robolectric.setupActivity(CleanerActivity.class);
        final ExpandableListView list = activity.findViewById(R.id.cleanerElv);
        // The adapter fills as the scan goes; five groups means every kind has been listed.
        Host.runUntil(() -> list.getExpandableListAdapter().getGroupCount() == 5);
        Host.run(300);

        // Group 1 holds the APKs, as the second test's two APKs show. Groups 3 and 4 hold one
        // entry each, and group 0 is only checked for at least one.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(3));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(4));
        assertTrue(list.getExpandableListAdapter().getChildrenCount(0) >= 1);

        Map<String, CheckBox> rows = groupRows(list);
        rows.get(activity.getString(R.string.apk)).performClick();
        rows.get(activity.getString(R.string.thumbs)).performClick();
        rows.get(activity.getString(R.string.cache)).performClick();
        Host.run(300);
        // The selected size must contain a digit from 1 to 9, so a text of only zeros fails.
        assertTrue(((TextView) activity.findViewById(R.id.selectedSizeTxt)).getText().toString().matches(".*[1-9].*"));

        activity.findViewById(R.id.cleanBtn).performClick();
        // Waits up to 10 s for the cleaning to remove both the APK and the cache file.
        Host.runUntil(() -> !apk.exists() && !cache.exists());
        Host.run(300);
        assertFalse(apk.exists());
        assertFalse(thumb.exists());
        assertFalse(cache.exists());
        // The empty folder survives because its group was not ticked.
        assertTrue(empty.exists());
    }

    @Test
    public void checkingAnOpenGroupRedrawsTheListOnce() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        file(new File(storage, "Download"), "one.apk", 3000);
        file(new File(storage, "Download"), "two.apk", 4000);
        CleanerActivity activity = Robolectric.setupActivity(CleanerActivity.class);
        final ExpandableListView list = activity.findViewById(R.id.cleanerElv);
        Host.runUntil(() -> list.getExpandableListAdapter().getGroupCount() == 5);
        Host.run(300);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
        list.expandGroup(1);
        Host.run(300);

        // the APK rows are redrawn checked; that redraw is no toggle of their own
        int[] redraws = {0};
        // Registered after the group is expanded and laid out, so only changes caused by the click
        // below are counted.
        list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        groupRows(list).get(activity.getString(R.string.apk)).performClick();
        Host.run(300);
        // The click must notify exactly once. A redraw of the checked child rows that notified
        // again would make the count 2 or more.
        assertEquals(1, redraws[0]);
    }
}
