/*
 * Drives the main screen's app tabs through Robolectric using the MainScreen helpers. Each test
 * installs a fixed set of fake apps, starts MainActivity, switches tabs and reads the rows shown.
 * Tabs 0 to 3 hold four, two, all six and one app. The tests check list contents, the header count
 * and memory figures, search, sorting, icon loading and the footer. Host.run(ms) moves the clock
 * forward so delayed filtering, sorting and loading finish before each assertion.
 */
package fragments;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testutil.Host;
import uninstall.apps.uninstall.free.MainActivity;
import uninstall.apps.uninstall.free.R;

import static fragments.MainScreen.dialogText;
import static fragments.MainScreen.names;
import static fragments.MainScreen.page;
import static fragments.MainScreen.row;
import static fragments.MainScreen.selectTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.text;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AppTabsFragmentTest {

    /**
     * Sorts in place and returns the same list, so names can be compared whatever sort order the
     * tab currently uses.
     */
    private static List<String> sorted(List<String> names) {
        Collections.sort(names);
        return names;
    }

    @Test
    public void eachTabListsItsAppsUnderTheMemoryHeader() throws Exception {
        MainScreen.installApps();
        MainActivity activity = MainScreen.start();

        assertEquals(Arrays.asList("Chess", "Notes", "Old Mail", "Weather"), sorted(names(activity)));
        View weather = row(activity, "Weather");
        assertEquals("Version 5.0.2", text(weather, R.id.appVersionTxt));
        assertEquals("12.2 MB", text(weather, R.id.sizeTxt));
        assertNotNull(((ImageView) weather.findViewById(R.id.appImg)).getDrawable());
        // The count reads selected / total, with nothing selected yet. The filled memory is the
        // tab's summed app size followed by a separator. The total available figure is the same on
        // every tab.
        assertEquals("Apps: 0 / 4", text(page(activity), R.id.appCountTxt));
        assertEquals("32.5 MB / ", text(page(activity), R.id.filledMemoryTxt));
        assertEquals("3.8 GB", text(page(activity), R.id.totalAvailableMemoryTxt));

        selectTab(activity, 1);
        assertEquals(Arrays.asList("Camera", "Settings"), sorted(names(activity)));
        assertEquals("23.8 MB", text(row(activity, "Camera"), R.id.sizeTxt));
        assertEquals("Apps: 0 / 2", text(page(activity), R.id.appCountTxt));
        assertEquals("26.8 MB / ", text(page(activity), R.id.filledMemoryTxt));

        selectTab(activity, 2);
        // Tab 2 shows all six apps. Its 59.3 MB is tab 0's 32.5 MB plus tab 1's 26.8 MB.
        assertEquals(6, names(activity).size());
        assertEquals("Version 14", text(row(activity, "Settings"), R.id.appVersionTxt));
        assertEquals("Apps: 0 / 6", text(page(activity), R.id.appCountTxt));
        assertEquals("59.3 MB / ", text(page(activity), R.id.filledMemoryTxt));

        selectTab(activity, 3);
        // Old Mail is also on tab 0, so that tab's four include it.
        assertEquals(Arrays.asList("Old Mail"), names(activity));
        assertEquals("Apps: 0 / 1", text(page(activity), R.id.appCountTxt));
        assertEquals("9.0 MB / ", text(page(activity), R.id.filledMemoryTxt));
        assertEquals("3.8 GB", text(page(activity), R.id.totalAvailableMemoryTxt));
    }

    @Test
    public void searchFiltersTheShownTabAndActsOnTheFoundApp() throws Exception {
        MainScreen.installApps();
        MainActivity activity = MainScreen.start();
        EditText search = activity.findViewById(R.id.searchTxt);

        selectTab(activity, 1);
        activity.findViewById(R.id.titleTxt).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        // The filter applies after a delay, so the clock moves 500 ms before the rows are read.
        // "se" matches Settings but not Camera.
        search.setText("se");
        Host.run(500);
        assertEquals(Arrays.asList("Settings"), names(activity));
        // Tapping the name opens the details dialog, which must show the found app, not the first
        // app of the unfiltered list.
        row(activity, "Settings").findViewById(R.id.appNameTxt).performClick();
        assertEquals("Settings", dialogText(R.id.appNameTxt));
        ShadowDialog.getLatestDialog().dismiss();

        selectTab(activity, 0);
        search.setText("we");
        Host.run(500);
        assertEquals(Arrays.asList("Weather"), names(activity));
        View weather = row(activity, "Weather");
        weather.performClick();
        weather.findViewById(R.id.uninstallImg).performClick();
        // The uninstall request must target the filtered app. It shows up as an activity started
        // for result with a package: URI.
        assertEquals("package:com.example.weather", shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());

        search.setText("zz");
        Host.run(500);
        assertEquals(0, names(activity).size());

        // Closing search hides the field and brings back all four apps of tab 0.
        activity.findViewById(R.id.searchImg).performClick();
        Host.run(500);
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(4, names(activity).size());
    }

    @Test
    public void sortPopUpOrdersTheListAndMarksTheChoice() throws Exception {
        MainScreen.installApps();
        MainActivity activity = MainScreen.start();
        activity.findViewById(R.id.sortImg).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View menu = popup.getContentView();

        // Each pair is a sort option's text and the row in the popup that gets a background when
        // that option is chosen.
        int[][] choices = {{R.id.sortAZTxt, R.id.azRel}, {R.id.sortZATxt, R.id.zaRel}, {R.id.sortSLTxt, R.id.smallRel},
                {R.id.sortLSTxt, R.id.largeRel}, {R.id.sortRecentTxt, R.id.recentRel}, {R.id.sortOlderTxt, R.id.olderRel}};
        // The expected names follow the order of choices. Each descending order is the exact
        // reverse of its ascending one.
        List<List<String>> orders = Arrays.asList(
                Arrays.asList("Chess", "Notes", "Old Mail", "Weather"),
                Arrays.asList("Weather", "Old Mail", "Notes", "Chess"),
                Arrays.asList("Notes", "Chess", "Old Mail", "Weather"),
                Arrays.asList("Weather", "Old Mail", "Chess", "Notes"),
                Arrays.asList("Notes", "Weather", "Chess", "Old Mail"),
                Arrays.asList("Old Mail", "Chess", "Weather", "Notes"));
        for (int i = 0; i < choices.length; i++) {
            menu.findViewById(choices[i][0]).performClick();
            Host.run(500);
            assertEquals(orders.get(i), names(activity));
            for (int[] other : choices) {
                // Exactly one option is marked: the chosen one has a background and every other
                // has none.
                if (other == choices[i]) assertNotNull(menu.findViewById(other[1]).getBackground());
                else assertNull(menu.findViewById(other[1]).getBackground());
            }
        }

        // Reopening the popup must still mark the last choice, older first, so the choice outlives
        // the popup.
        popup.dismiss();
        activity.findViewById(R.id.sortImg).performClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNotNull(menu.findViewById(R.id.olderRel).getBackground());
        assertNull(menu.findViewById(R.id.azRel).getBackground());
    }

    @Test
    public void iconsThatLoadAfterTheListScrolledBackShowOnTheirOwnRows() throws Exception {
        MainScreen.installApps();
        Map<String, Bitmap> icons = new HashMap<>();
        // Fifty system apps, Tool 10 to Tool 59, each get their own 8x8 bitmap icon. They join tab
        // 1, which then needs scrolling.
        for (int i = 10; i < 60; i++) {
            MainScreen.install("com.example.tool" + i, "Tool " + i, "1.0", ApplicationInfo.FLAG_SYSTEM, true, 1000, 500);
            icons.put("Tool " + i, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setApplicationIcon("com.example.tool" + i, new BitmapDrawable(null, icons.get("Tool " + i)));
        }
        MainActivity activity = MainScreen.start();
        selectTab(activity, 1);
        RecyclerView list = MainScreen.list(activity);

        // the icons of the rows scrolled to are still loading when the list is scrolled back
        List<Runnable> loads = Host.heldTasks(() -> {
            list.scrollBy(0, list.getHeight());
            list.scrollBy(0, -list.getHeight());
        });
        // The held icon loads run only after the list has scrolled down and back. Each load
        // therefore finishes after its view may have been rebound to another app.
        for (Runnable load : loads) load.run();
        Host.run(300);

        // Every visible Tool row must show the very bitmap of its own app, not one loaded for an
        // app the view showed earlier.
        for (View row : MainScreen.rows(activity)) {
            String name = text(row, R.id.appNameTxt);
            if (icons.containsKey(name)) {
                assertSame(name, icons.get(name), ((BitmapDrawable) ((ImageView) row.findViewById(R.id.appImg)).getDrawable()).getBitmap());
            }
        }
    }

    @Test
    public void sortWhileSearchingListsTheFoundAppsInTheNewOrder() throws Exception {
        MainScreen.installApps();
        MainActivity activity = MainScreen.start();
        EditText search = activity.findViewById(R.id.searchTxt);
        // For each tab, the query and the single app it should find.
        String[][] tabs = {{"ch", "Chess"}, {"se", "Settings"}, {"we", "Weather"}};
        for (int tab = 0; tab < tabs.length; tab++) {
            selectTab(activity, tab);
            activity.findViewById(R.id.titleTxt).performClick();
            search.setText(tabs[tab][0]);
            Host.run(500);

            activity.findViewById(R.id.sortImg).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sortAZTxt).performClick();
            Host.run(500);
            assertEquals(Arrays.asList(tabs[tab][1]), names(activity));
            View row = row(activity, tabs[tab][1]);
            (tab == 2 ? row : row.findViewById(R.id.appNameTxt)).performClick();
            Host.run(500);
            assertEquals(tabs[tab][1], dialogText(R.id.appNameTxt));
            ShadowDialog.getLatestDialog().dismiss();
            // Search is closed before the next tab, so each round starts from an unfiltered list.
            activity.findViewById(R.id.searchImg).performClick();
            Host.run(500);
        }
    }

    @Test
    public void afterBackFromTheMenuTheFooterFollowsTheTab() throws Exception {
        MainScreen.installApps();
        MainActivity activity = MainScreen.start();
        // After the menu opens and back is pressed, the footer must again follow the tab: shown on
        // tab 0 and hidden on tab 1.
        MenuFragmentTest.tap(activity, R.id.menuImg);
        activity.onBackPressed();
        Host.run(1000);
        MainScreen.listed(activity);
        View footer = activity.findViewById(R.id.footerRel);
        assertEquals(View.VISIBLE, footer.getVisibility());

        selectTab(activity, 1);
        assertEquals(View.GONE, footer.getVisibility());
        selectTab(activity, 0);
        assertEquals(View.VISIBLE, footer.getVisibility());
    }
}
