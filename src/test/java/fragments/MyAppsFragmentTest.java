/*
 * Robolectric tests for the main screen's app tabs: My apps at index 0, system apps at 1, All apps
 * at 2, and a further tab at 3. Each test installs the same six fake packages through MainScreen
 * and starts MainActivity. It then drives rows, the options dialog, the quick apps strip, search
 * and the uninstall flow, answering each system uninstall request with a result code itself.
 * Checks read back on-screen text, Prefs values, files under external SafeUninstaller, and
 * DBAdapter's saved and uninstalled lists. They cover both what the screen shows and what is kept
 * after it.
 */
package fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import database.DBAdapter;
import model.AppsModel;
import testutil.Host;
import uninstall.apps.uninstall.free.MainActivity;
import uninstall.apps.uninstall.free.R;
import utils.AlertBoxes;
import utils.Prefs;

import static fragments.MainScreen.dialogText;
import static fragments.MainScreen.imageRes;
import static fragments.MainScreen.lastStarted;
import static fragments.MainScreen.names;
import static fragments.MainScreen.page;
import static fragments.MainScreen.row;
import static fragments.MainScreen.selectTab;
import static fragments.MainScreen.started;
import static fragments.MainScreen.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.text;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MyAppsFragmentTest {

    private static List<String> packages(List<AppsModel> apps) {
        List<String> packages = new ArrayList<>();
        // Keeps list order, so saved and uninstalled lists are compared by order as well as
        // content.
        for (AppsModel app : apps) packages.add(app.getPackageName());
        return packages;
    }

    /** The names in the quick apps strip, left to right. */
    private static List<String> quickNames(MainActivity activity) {
        List<View> items = Host.children(page(activity).findViewById(R.id.quickAppRv));
        // Child order need not match screen order, so items are sorted by left edge before their
        // names are read.
        Collections.sort(items, (a, b) -> a.getLeft() - b.getLeft());
        List<String> names = new ArrayList<>();
        for (View item : items) names.add(text(item, R.id.appNameTxt));
        return names;
    }

    @Test
    public void moreShowsCodeDataCacheAndTotalSizesAndIsKept() throws Exception {
        MainScreen.installApps();
        MainActivity activity = MainScreen.start();
        // Size details start collapsed.
        assertEquals(View.GONE, row(activity, "Notes").findViewById(R.id.moresizeDetailsLin).getVisibility());

        // Clicking showLessMoreLin expands every row, switches the label to Less and stores true
        // in Prefs.
        page(activity).findViewById(R.id.showLessMoreLin).performClick();
        Host.run(300);
        View notes = row(activity, "Notes");
        assertEquals(View.VISIBLE, notes.findViewById(R.id.moresizeDetailsLin).getVisibility());
        // Sizes use 1024-based units with one decimal. APK 4200000 / 1048576 ≈ 4.0 MB, data 300000
        // / 1024 ≈ 293.0 KB, cache 50000 / 1024 ≈ 48.8 KB, and their sum 4550000 ≈ 4.3 MB.
        assertEquals("4.0 MB", text(notes, R.id.codeSizeTxt));
        assertEquals("293.0 KB", text(notes, R.id.dataSizeTxt));
        assertEquals("48.8 KB", text(notes, R.id.cacheSizeTxt));
        assertEquals("4.3 MB", text(notes, R.id.totalSizeTxt));
        assertEquals("Less", text(page(activity), R.id.currentTypeTxt));
        assertTrue(Prefs.getShowMoreStatus());

        // The system tab opens already expanded, so the choice is shared between tabs. Camera's
        // 25000000 bytes show as 23.8 MB.
        selectTab(activity, 1);
        assertEquals(View.VISIBLE, row(activity, "Camera").findViewById(R.id.moresizeDetailsLin).getVisibility());
        assertEquals("23.8 MB", text(row(activity, "Camera"), R.id.codeSizeTxt));
        assertEquals("Less", text(page(activity), R.id.currentTypeTxt));
        page(activity).findViewById(R.id.showLessMoreLin).performClick();
        Host.run(300);
        assertEquals(View.GONE, row(activity, "Camera").findViewById(R.id.moresizeDetailsLin).getVisibility());
        assertEquals("More", text(page(activity), R.id.currentTypeTxt));
        assertFalse(Prefs.getShowMoreStatus());
        page(activity).findViewById(R.id.showLessMoreLin).performClick();
        Host.run(300);
        assertEquals(View.VISIBLE, row(activity, "Camera").findViewById(R.id.moresizeDetailsLin).getVisibility());

        // A fresh MainActivity reads the stored choice, so Chess comes up expanded with the Less
        // label.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        Host.run(1500);
        assertEquals(View.VISIBLE, row(again, "Chess").findViewById(R.id.moresizeDetailsLin).getVisibility());
        assertEquals("Less", text(page(again), R.id.currentTypeTxt));
    }

    @Test
    public void optionsDialogOpensSettingsStoreTheAppShareAndCacheHint() throws Exception {
        MainScreen.installApps();
        Host.launcher("com.example.weather");
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = MainScreen.start();
        // Drains the activities started so far, so lastStarted below sees only what the dialog
        // starts.
        started(activity);

        // On My apps the name label opens the options dialog. Its header shows the label and
        // version given in installApps.
        row(activity, "Weather").findViewById(R.id.appNameTxt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Weather", dialogText(R.id.appNameTxt));
        assertEquals("Version 5.0.2", dialogText(R.id.versionTxt));

        dialog.findViewById(R.id.settingImg).performClick();
        Host.run(300);
        Intent settings = lastStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The details settings screen is addressed by a package: URI for the app.
        assertEquals("package:com.example.weather", settings.getDataString());

        dialog.findViewById(R.id.reviewRel).performClick();
        Host.run(300);
        // Review opens the market details link for the package.
        assertEquals("market://details?id=com.example.weather", lastStarted(activity).getDataString());

        dialog.findViewById(R.id.settingRel).performClick();
        Host.run(300);
        // settingRel launches the app itself; the asserted class is the component prepared by
        // Host.launcher.
        assertEquals("com.example.weather.Main", lastStarted(activity).getComponent().getClassName());

        dialog.findViewById(R.id.ShareImg).performClick();
        Host.run(300);
        // Sharing copies the APK to SafeUninstaller/Weather.apk on external storage at its full
        // 12800000 bytes. It then offers the file through a chooser wrapping an ACTION_SEND with
        // the file as EXTRA_STREAM.
        Intent chooser = lastStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "SafeUninstaller/Weather.apk"), copy);
        assertEquals(12800000, copy.length());

        // Drains earlier service starts so the next check sees only those caused by the cache
        // hint.
        startedServices();
        // The cache hint closes the dialog, opens the app's details settings, starts service.HUD
        // and sets the instruction text in AlertBoxes. Overlay drawing was allowed at the start of
        // the test.
        dialog.findViewById(R.id.clearCacheTxt).performClick();
        Host.run(300);
        assertFalse(dialog.isShowing());
        assertEquals("package:com.example.weather", lastStarted(activity).getDataString());
        assertEquals(Arrays.asList("service.HUD"), startedServices());
        assertEquals("Tap Storage, then tap Clear Cache.", AlertBoxes.systemAlertInstruction);

        row(activity, "Weather").findViewById(R.id.appNameTxt).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.closeImg).performClick();
        assertFalse(again.isShowing());

        selectTab(activity, 1);
        row(activity, "Camera").findViewById(R.id.appNameTxt).performClick();
        assertEquals("Camera", dialogText(R.id.appNameTxt));
        // A system app's dialog also has the clear cache row.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.clearCacheRel));
    }

    @Test
    public void uninstallRemovesTheAppOnOkAndItsSavedCopyOnCancel() throws Exception {
        MainScreen.installApps();
        MainActivity activity = MainScreen.start();
        View chess = row(activity, "Chess");
        chess.performClick();
        Host.run(300);
        // uninstallImg starts an ACTION_UNINSTALL_PACKAGE for result, which the test answers
        // itself on the next lines.
        chess.findViewById(R.id.uninstallImg).performClick();
        IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:com.example.chess", uninstall.intent.getDataString());

        // RESULT_OK counts as removed: the row goes, the count reads 0 selected of 3 user apps,
        // and Chess is stored as uninstalled.
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        Host.run(500);
        assertNull(row(activity, "Chess"));
        assertEquals("Apps: 0 / 3", text(page(activity), R.id.appCountTxt));
        // Filled memory sums the remaining user apps. Notes 4550000 with data and cache, Weather
        // 12800000 and Old Mail 9400000 make 26750000 bytes, about 25.5 MB.
        assertEquals("25.5 MB / ", text(page(activity), R.id.filledMemoryTxt));
        assertEquals(Arrays.asList("com.example.chess"), packages(new DBAdapter(activity).open().getAllUninstalledAppsList()));
        selectTab(activity, 2);
        // All apps reflects the removal too: five of the six installed.
        assertEquals(5, names(activity).size());
        assertNull(row(activity, "Chess"));

        // With backup on, uninstalling from the options dialog writes the APK copy and a saved-app
        // record before the uninstall request is started.
        Prefs.setBackUpStatus(true);
        selectTab(activity, 0);
        row(activity, "Notes").findViewById(R.id.appNameTxt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.uninstallRel).performClick();
        Host.run(300);
        File copy = new File(Environment.getExternalStorageDirectory(), "SafeUninstaller/Notes.apk");
        assertEquals(4200000, copy.length());
        assertEquals(Arrays.asList("com.example.notes"), packages(new DBAdapter(activity).open().getAllSaveAppsList()));
        uninstall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("package:com.example.notes", uninstall.intent.getDataString());

        // A cancelled uninstall undoes the backup: the copy is deleted, the saved list is empty
        // again and Notes stays listed.
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        Host.run(500);
        assertFalse(copy.exists());
        assertEquals(0, new DBAdapter(activity).open().getAllSaveAppsList().size());
        assertNotNull(row(activity, "Notes"));
    }

    @Test
    public void selectedAppsShowInTheFooterAndUninstallOneAfterAnother() throws Exception {
        MainScreen.installApps();
        MainActivity activity = MainScreen.start();
        ImageButton selectAll = activity.findViewById(R.id.selectAllChkBox);
        TextView footer = activity.findViewById(R.id.uninstallCountTxt);
        TextView frees = activity.findViewById(R.id.freeMemoryTxt);

        // Selection works through the whole row or its checkbox alike.
        row(activity, "Notes").performClick();
        row(activity, "Chess").findViewById(R.id.checkbox).performClick();
        Host.run(300);
        assertEquals("Uninstall (2)", footer.getText().toString());
        // Frees up totals the selected apps: Notes 4550000 + Chess 7300000 = 11850000 bytes, about
        // 11.3 MB. Apps reads selected / user apps.
        assertEquals("Frees up\n11.3 MB", frees.getText().toString());
        assertEquals("Apps: 2 / 4", text(page(activity), R.id.appCountTxt));
        // checkbox_few marks a partial selection. Select all then shows checkbox_on with all four,
        // and a second press clears it to checkbox_zero and hides Frees up.
        assertEquals(R.drawable.checkbox_few, imageRes(selectAll));

        selectAll.performClick();
        Host.run(300);
        assertEquals("Uninstall (4)", footer.getText().toString());
        assertEquals(R.drawable.checkbox_on, imageRes(selectAll));
        selectAll.performClick();
        Host.run(300);
        assertEquals("Uninstall", footer.getText().toString());
        assertEquals(View.GONE, frees.getVisibility());
        assertEquals(R.drawable.checkbox_zero, imageRes(selectAll));

        row(activity, "Notes").performClick();
        row(activity, "Chess").performClick();
        // The footer uninstalls the selection one request at a time. Each request is answered
        // before the next is fetched, and since their order is not fixed the pair is compared
        // sorted.
        footer.performClick();
        IntentForResult first = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(first.intent, Activity.RESULT_OK, null);
        Host.run(300);
        IntentForResult second = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(second.intent, Activity.RESULT_OK, null);
        Host.run(300);
        List<String> uninstalled = Arrays.asList(first.intent.getDataString(), second.intent.getDataString());
        Collections.sort(uninstalled);
        assertEquals(Arrays.asList("package:com.example.chess", "package:com.example.notes"), uninstalled);
        // Something else is started for result after the two uninstalls, and it must not be a
        // third uninstall.
        IntentForResult more = shadowOf(activity).getNextStartedActivityForResult();
        assertFalse(Intent.ACTION_UNINSTALL_PACKAGE.equals(more.intent.getAction()));
        List<String> left = names(activity);
        Collections.sort(left);
        assertEquals(Arrays.asList("Old Mail", "Weather"), left);
        assertEquals("Uninstall", footer.getText().toString());
        assertEquals("Apps: 0 / 2", text(page(activity), R.id.appCountTxt));
        // Weather 12800000 + Old Mail 9400000 = 22200000 bytes, about 21.2 MB.
        assertEquals("21.2 MB / ", text(page(activity), R.id.filledMemoryTxt));
    }

    @Test
    public void backupsOfUninstalledAppsOutliveLaterOptionsDialogs() throws Exception {
        MainScreen.installApps();
        MainActivity activity = MainScreen.start();
        Prefs.setBackUpStatus(true);
        row(activity, "Notes").findViewById(R.id.appNameTxt).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        // Backup is on and Notes is uninstalled through its options. The same dialog is closed
        // after the result, then Weather's options are opened and left with Back.
        notes.findViewById(R.id.uninstallRel).performClick();
        Host.run(300);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Host.run(500);
        notes.findViewById(R.id.closeImg).performClick();
        row(activity, "Weather").findViewById(R.id.appNameTxt).performClick();
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        selectTab(activity, 2);
        // On All apps a row click opens the options. Chess is uninstalled there, and Weather's
        // options are opened and closed once more.
        row(activity, "Chess").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.uninstallRel).performClick();
        Host.run(300);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Host.run(500);
        row(activity, "Weather").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.closeImg).performClick();
        Host.run(300);
        File saved = new File(Environment.getExternalStorageDirectory(), "SafeUninstaller");
        // Both backups keep their full APK sizes and both saved records remain, in uninstall
        // order.
        assertEquals(4200000, new File(saved, "Notes.apk").length());
        assertEquals(7300000, new File(saved, "Chess.apk").length());
        assertEquals(Arrays.asList("com.example.notes", "com.example.chess"), packages(new DBAdapter(activity).open().getAllSaveAppsList()));
    }

    @Test
    public void quickStripShowsHeavyOrRecentAppsOpensTheirOptionsAndUninstalls() throws Exception {
        MainScreen.installApps();
        MainActivity activity = MainScreen.start();
        // The strip starts visible in Large Memory Apps mode and holds only user apps, largest
        // first. The order is Weather, Old Mail, Chess, then Notes, by their 12.8, 9.4, 7.3 and
        // 4.2 million-byte APKs.
        assertEquals(View.VISIBLE, page(activity).findViewById(R.id.quickAppLin).getVisibility());
        assertEquals("Large Memory Apps", text(page(activity), R.id.quickAppTypetxt));
        assertEquals(Arrays.asList("Weather", "Old Mail", "Chess", "Notes"), quickNames(activity));

        ((Spinner) page(activity).findViewById(R.id.sortBySpinner)).setSelection(1);
        // Spinner position 1 switches to Recent Apps, stored in Prefs. It orders apps by install
        // time, newest first: 3, 40, 120 and 200 days ago.
        Host.run(500);
        assertEquals("Recent Apps", Prefs.getQuickAppSortType());
        assertEquals(Arrays.asList("Notes", "Weather", "Chess", "Old Mail"), quickNames(activity));

        RecyclerView strip = page(activity).findViewById(R.id.quickAppRv);
        // A strip item opens the options of the app it shows.
        strip.getChildAt(2).performClick();
        assertEquals(text(strip.getChildAt(2), R.id.appNameTxt), dialogText(R.id.appNameTxt));
        ShadowDialog.getLatestDialog().dismiss();

        // A new activity restores Recent Apps from Prefs, in both the spinner and the strip order.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        Host.run(1500);
        assertEquals("Recent Apps", ((Spinner) page(again).findViewById(R.id.sortBySpinner)).getSelectedItem().toString());
        assertEquals(Arrays.asList("Notes", "Weather", "Chess", "Old Mail"), quickNames(again));

        for (View item : Host.children(page(again).findViewById(R.id.quickAppRv))) {
            if (text(item, R.id.appNameTxt).equals("Notes")) item.performClick();
        }
        // Uninstalling Notes from the strip removes it from the strip and the list. The rest are
        // Weather 12800000 + Chess 7300000 + Old Mail 9400000 = 29500000 bytes, about 28.1 MB.
        ShadowDialog.getLatestDialog().findViewById(R.id.uninstallRel).performClick();
        Host.run(300);
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Host.run(500);
        assertEquals(Arrays.asList("Weather", "Chess", "Old Mail"), quickNames(again));
        assertNull(row(again, "Notes"));
        assertEquals("Apps: 0 / 3", text(page(again), R.id.appCountTxt));
        assertEquals("28.1 MB / ", text(page(again), R.id.filledMemoryTxt));

        // removetxt hides the whole strip and stores false.
        page(again).findViewById(R.id.removetxt).performClick();
        Host.run(1000);
        assertEquals(View.GONE, page(again).findViewById(R.id.quickAppLin).getVisibility());
        assertFalse(Prefs.getQuickAppStatus());
    }

    /** Opens the shown tab's options for the named app. */
    private static Dialog options(MainActivity activity, String name) {
        View row = row(activity, name);
        View label = row.findViewById(R.id.appNameTxt);
        // the name opens them in My and System apps, the row in All apps
        if (label.hasOnClickListeners()) label.performClick(); else row.performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Shares the named app's APK, then leaves its options through the cache hint. */
    private static void shareAndLeave(MainActivity activity, String name) {
        Dialog dialog = options(activity, name);
        dialog.findViewById(R.id.ShareImg).performClick();
        Host.run(300);
        // Leaving through clearCacheTxt closes the dialog, as in the options test, instead of
        // using closeImg.
        dialog.findViewById(R.id.clearCacheTxt).performClick();
        Host.run(300);
    }

    @Test
    public void aSharedCopyOutlivesAnotherAppsOptionsClosedWithBack() throws Exception {
        MainScreen.installApps();
        // Overlay drawing is allowed as in the options test, since each share here is left through
        // the cache hint.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = MainScreen.start();
        File saved = new File(Environment.getExternalStorageDirectory(), "SafeUninstaller");
        // For each tab index there are two names. The first is the app whose APK is shared; the
        // second is an app whose options are only opened and left with Back.
        String[][] tabs = {{"Weather", "Chess"}, {"Camera", "Settings"}, {"Notes", "Chess"}};
        for (int tab = 0; tab < tabs.length; tab++) {
            selectTab(activity, tab);
            shareAndLeave(activity, tabs[tab][0]);
            options(activity, tabs[tab][1]).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The shared copy must still exist after the other app's dialog is left with Back. The
            // saved list keeps one record per share, in order.
            assertTrue(tabs[tab][0], new File(saved, tabs[tab][0] + ".apk").exists());
        }
        assertEquals(Arrays.asList("com.example.weather", "com.example.camera", "com.example.notes"), packages(new DBAdapter(activity).open().getAllSaveAppsList()));
    }

    @Test
    public void aSharedCopyOutlivesAnotherAppsCancelledUninstall() throws Exception {
        MainScreen.installApps();
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = MainScreen.start();
        // Weather is shared on My apps, then Chess's uninstall from its row is cancelled. On All
        // apps, Notes is shared and Chess's uninstall from the options dialog is cancelled.
        shareAndLeave(activity, "Weather");
        View chess = row(activity, "Chess");
        chess.performClick();
        Host.run(300);
        chess.findViewById(R.id.uninstallImg).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Host.run(500);

        selectTab(activity, 2);
        shareAndLeave(activity, "Notes");
        options(activity, "Chess").findViewById(R.id.uninstallRel).performClick();
        Host.run(300);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Host.run(500);
        File saved = new File(Environment.getExternalStorageDirectory(), "SafeUninstaller");
        // Cancelling Chess removed neither earlier shared copy nor its record.
        assertEquals(12800000, new File(saved, "Weather.apk").length());
        assertEquals(4200000, new File(saved, "Notes.apk").length());
        assertEquals(Arrays.asList("com.example.weather", "com.example.notes"), packages(new DBAdapter(activity).open().getAllSaveAppsList()));
    }

    @Test
    public void aCopyThatCannotBeSavedIsToldAndSharesNothingLater() throws Exception {
        MainScreen.installApps();
        MainActivity activity = MainScreen.start();
        // A 10-byte file named SafeUninstaller sits on the path the copies go to, so saving fails
        // on every tab with the toast.
        File blocker = Host.file(Environment.getExternalStorageDirectory(), "SafeUninstaller", 10);
        for (int tab = 0; tab < 3; tab++) {
            selectTab(activity, tab);
            // Resets toasts so each tab's check reads its own.
            ShadowToast.reset();
            Dialog dialog = options(activity, tab == 1 ? "Camera" : "Weather");
            dialog.findViewById(R.id.ShareImg).performClick();
            Host.run(300);
            assertEquals("The APK could not be saved", ShadowToast.getTextOfLatestToast());
            dialog.findViewById(R.id.closeImg).performClick();
        }
        // Once the file is gone and backup is on, uninstalling Weather must start only the
        // uninstall request and nothing left over from the failed shares.
        blocker.delete();
        Prefs.setBackUpStatus(true);
        selectTab(activity, 0);
        // Drains earlier starts so the count below covers only this uninstall.
        started(activity);
        options(activity, "Weather").findViewById(R.id.uninstallRel).performClick();
        Host.run(300);
        List<Intent> intents = started(activity);
        assertEquals(1, intents.size());
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, intents.get(0).getAction());
    }

    @Test
    public void anUninstallWhileSearchingKeepsTheSearchResultShown() throws Exception {
        MainScreen.installApps();
        MainActivity activity = MainScreen.start();
        // Clicking the title opens the search field; the query is typed after switching to All
        // apps.
        activity.findViewById(R.id.titleTxt).performClick();
        EditText search = activity.findViewById(R.id.searchTxt);
        selectTab(activity, 2);
        search.setText("c");
        Host.run(500);
        row(activity, "Chess").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.uninstallRel).performClick();
        Host.run(300);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Host.run(500);
        // After Chess is removed the list still shows only the search result, and its remaining
        // row opens Camera's options.
        assertEquals(Arrays.asList("Camera"), names(activity));
        row(activity, "Camera").performClick();
        assertEquals("Camera", dialogText(R.id.appNameTxt));
        ShadowDialog.getLatestDialog().dismiss();

        selectTab(activity, 0);
        // On My apps the query w shows Weather alone. Uninstalling it from the row icon must leave
        // an empty result rather than the full list.
        search.setText("w");
        Host.run(500);
        row(activity, "Weather").findViewById(R.id.uninstallImg).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Host.run(500);
        assertEquals(0, names(activity).size());
        // Closes search with no rows left. Nothing is asserted here, so the test passes as long as
        // this runs without throwing.
        activity.findViewById(R.id.searchImg).performClick();
        Host.run(500);
    }

    @Test
    public void theTenthUninstallFromTheQuickStripStartsTheCountAgain() throws Exception {
        MainScreen.installApps();
        MainActivity activity = MainScreen.start();
        // opening the options counts one, the uninstall the tenth
        Prefs.setRateNowStatusCount(8);
        // The first strip item, which in Large Memory Apps mode is Weather.
        Host.children(page(activity).findViewById(R.id.quickAppRv)).get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.uninstallRel).performClick();
        Host.run(300);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Host.run(500);
        // Reaching ten sets the stored count back to 0.
        assertEquals(0, Prefs.getRateNowStatusCount());
    }

    @Test
    public void searchWatchersDoNotPileUpWhenTheTabsAreRebuilt() throws Exception {
        MainScreen.installApps();
        MainActivity activity = MainScreen.start();
        EditText search = activity.findViewById(R.id.searchTxt);
        // Each round goes to tab 3 and back, then reopens All apps from the menu, so the tab
        // fragments are rebuilt twice.
        for (int round = 0; round < 2; round++) {
            selectTab(activity, 3);
            selectTab(activity, 0);
            MenuFragmentTest.tap(activity, R.id.menuImg);
            MenuFragmentTest.tap(activity, R.id.allAppsRel);
        }
        List<Class<?>> owners = new ArrayList<>();
        // Counts text watchers on the shared search field whose classes are declared inside
        // MyAppsFragment or AllAppFragment. Each fragment may have at most one, so rebuilt
        // fragments must not leave old watchers attached.
        for (android.text.TextWatcher watcher : shadowOf(search).getWatchers()) {
            Class<?> owner = watcher.getClass().getEnclosingClass();
            if (owner == MyAppsFragment.class || owner == AllAppFragment.class) owners.add(owner);
        }
        assertTrue(owners.toString(), Collections.frequency(owners, MyAppsFragment.class) <= 1);
        assertTrue(owners.toString(), Collections.frequency(owners, AllAppFragment.class) <= 1);
    }
}
