/*
 * Tests the duplicate-files screen on files written to external storage: three identical reports,
 * two identical game APKs, and one file of the reports' size with different bytes. Each test opens
 * the screen from the main screen, waits for the scan, and reads the rows, their checkboxes, the
 * group headers and the summary texts. Sizes show in KB of 1024 bytes, so the five copies, 3 ×
 * 3000 + 2 × 5000 = 19000 bytes, appear as 18.6 KB. Other tests use Host.heldTasks to hold scans
 * or thumbnail loads and run them after a recreate, a scroll or a clean.
 */
package uninstall.apps.uninstall.free;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import testutil.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.text;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class DuplicateFilesActivityTest {

    /**
     * The external storage folder, set before each test; the file helpers write under it.
     */
    private File storage;
    /**
     * Each test's files: three report copies, two game copies named by age, and the lone file that
     * has no copy.
     */
    private File reportOld, reportMid, reportNew, gameOld, gameNew, lone;

    /**
     * Writes size bytes that all equal fill, so files with the same size and fill are identical
     * and any other fill makes them differ. The modification time set afterwards gives each copy
     * its age.
     */
    private File file(String path, int size, int fill, long modified) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        byte[] content = new byte[size];
        Arrays.fill(content, (byte) fill);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // Set after the write, since writing would update the time.
        file.setLastModified(modified);
        return file;
    }

    /** A video whose frame is the given width wide; gives its absolute path. */
    private String video(String path, int size, int fill, int width) throws Exception {
        // Every video gets the same modification time, so only its frame width tells the copies
        // apart.
        String absolute = file(path, size, fill, 1_600_000_000_000L).getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(absolute, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "50");
        ShadowMediaMetadataRetriever.addMetadata(absolute, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "50");
        ShadowMediaMetadataRetriever.addMetadata(absolute, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is registered at 1 000 000 µs, one second, which is half the 2000 ms duration
        // above. It is width pixels wide and 10 high.
        ShadowMediaMetadataRetriever.addFrame(absolute, 1000000, Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888));
        return absolute;
    }

    /** Two groups of copies (three reports, two games) and a lone file of the reports' size. */
    @Before
    public void writeFiles() throws Exception {
        // the screen keeps its last scan for the process's life; each test is a new start of the app
        Field cached = DuplicateFilesActivity.class.getDeclaredField("duplicateFiles");
        cached.setAccessible(true);
        ((List<?>) cached.get(null)).clear();

        storage = Environment.getExternalStorageDirectory();
        // The reports are 3000 bytes of 'r', dated oldest to newest: the Documents copy, the
        // Download copy, then Download's "(1)" copy.
        reportOld = file("Documents/report.pdf", 3000, 'r', 1_500_000_000_000L);
        reportMid = file("Download/report.pdf", 3000, 'r', 1_600_000_000_000L);
        reportNew = file("Download/report (1).pdf", 3000, 'r', 1_700_000_000_000L);
        // The games are 5000 bytes of 'g'; the Backup copy is the newer one.
        gameNew = file("Backup/game.apk", 5000, 'g', 1_650_000_000_000L);
        gameOld = file("Download/game.apk", 5000, 'g', 1_550_000_000_000L);
        // It has the reports' 3000 bytes but is filled with 'm', so only its content keeps it out
        // of the report group.
        lone = file("Music/lone.mp3", 3000, 'm', 1_500_000_000_000L);
    }

    /** Opens "duplicate files" as a user does: manage-apps button, then the duplicate-files row. */
    private static DuplicateFilesActivity openFromMainScreen() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A second of looper time lets the main screen finish its own loading before the dialog is
        // opened.
        Host.run(1000);
        Host.openManageApps(main).findViewById(R.id.duplicateFilesRel).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Fails here, before the screen is built, if the row started some other screen.
        assertEquals(DuplicateFilesActivity.class.getName(), started.getComponent().getClassName());
        final DuplicateFilesActivity activity = Robolectric.buildActivity(DuplicateFilesActivity.class, started).setup().get();
        // The progress overlay hides when the scan is done.
        Host.runUntil(() -> activity.findViewById(R.id.progressRel).getVisibility() == View.GONE);
        Host.run(300);
        return activity;
    }

    /** The row on screen that shows the file. */
    private static View row(DuplicateFilesActivity activity, File file) {
        // The sticky-header view wraps a plain ListView whose children are the rows on screen.
        // Returns null when no row on screen shows the file.
        ListView list = ((StickyListHeadersListView) activity.findViewById(R.id.list)).getWrappedList();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.filePathTxt).equals(file.toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Each group header on screen as "count, size". */
    private static Set<String> headers(View view, Set<String> found) {
        // A shown freeableMemoryTxt marks a group header, and its parent also holds the item
        // count. Results go into a set, so order does not matter and a header found twice counts
        // once.
        if (view.getId() == R.id.freeableMemoryTxt && view.isShown()) {
            View header = (View) view.getParent();
            found.add(text(header, R.id.totalItemTxt) + ", " + text(header, R.id.freeableMemoryTxt));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                headers(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static CheckBox check(DuplicateFilesActivity activity, File file) {
        // Throws NullPointerException when the file has no row on screen.
        return (CheckBox) row(activity, file).findViewById(R.id.showCheckedImg);
    }

    /** Which copies are chosen (x), the reports from the oldest, then the older and the newer game. */
    private String chosen(DuplicateFilesActivity activity) {
        String marks = "";
        for (File file : new File[]{reportOld, reportMid, reportNew, gameOld, gameNew}) {
            // For example, "-xx-x" means every copy is chosen except the oldest report and the
            // older game.
            marks += check(activity, file).isChecked() ? "x" : "-";
        }
        return marks;
    }

    @Test
    public void findsCopiesAndChoosesAllButOneOfEachGroup() throws Exception {
        DuplicateFilesActivity activity = openFromMainScreen();

        // Five copies are listed and the lone file is not; 19000 bytes divided by 1024 gives 18.6
        // KB.
        assertEquals("Items : 5", text(activity, R.id.totalItemTxt));
        assertEquals("Occupied : 18.6 KB", text(activity, R.id.occupiedTxt));
        assertNull(row(activity, lone));
        // The games' 10000 bytes make 9.8 KB, and the reports' 9000 bytes make 8.8 KB.
        assertEquals(new HashSet<>(Arrays.asList("2 item(s), 9.8 KB", "3 item(s), 8.8 KB")),
                headers(activity.findViewById(R.id.list), new HashSet<String>()));
        // By default the oldest copy of each group is kept and the rest are chosen.
        assertEquals("-xx-x", chosen(activity));
        // The chosen copies are two reports and the newer game: 3000 + 3000 + 5000 = 11000 bytes,
        // shown as 10.7 KB.
        assertEquals("Clean(10.7 KB)", text(activity, R.id.cleanTxt));

        activity.findViewById(R.id.gridListImgBtn).performClick();
        View popUp = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Choosing by oldest keeps the newest of each group instead, so the two older reports and
        // the older game are chosen.
        popUp.findViewById(R.id.chckOldestTxt).performClick();
        Host.run(300);
        assertEquals("xx-x-", chosen(activity));
        popUp.findViewById(R.id.chckNewestTxt).performClick();
        Host.run(300);
        assertEquals("-xx-x", chosen(activity));
        popUp.findViewById(R.id.uncheckAllTxt).performClick();
        Host.run(300);
        assertEquals("-----", chosen(activity));
        // With nothing chosen, the button shows no size.
        assertEquals("Clean", text(activity, R.id.cleanTxt));

        // choosing every copy of a group asks first; cancel takes the last one back
        check(activity, gameOld).performClick();
        // This second tick chooses both game copies, the whole group, which opens the confirmation
        // dialog.
        check(activity, gameNew).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.cancelTxt).performClick();
        Host.run(300);
        // Only the older game stays chosen: 5000 bytes, shown as 4.9 KB.
        assertEquals("---x-", chosen(activity));
        assertEquals("Clean(4.9 KB)", text(activity, R.id.cleanTxt));
    }

    @Test
    public void opensAFileAndDeletesTheChosenCopies() throws Exception {
        DuplicateFilesActivity activity = openFromMainScreen();

        // Tapping the newer game's image starts an install of that APK through a content URI for
        // its path under external storage.
        row(activity, gameNew).findViewById(R.id.imageClick).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content://uninstall.apps.uninstall.free.provider/external_files/Backup/game.apk", install.getData().toString());
        // The PDF is opened with ACTION_VIEW through the same kind of URI.
        row(activity, reportOld).findViewById(R.id.imageClick).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://uninstall.apps.uninstall.free.provider/external_files/Documents/report.pdf", view.getData().toString());

        activity.findViewById(R.id.cleanTxt).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms deleting the chosen copies.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion runs in the background, so both the file and the overlay are polled, for up to
        // 10 s.
        Host.runUntil(() -> !gameNew.exists() && activity.findViewById(R.id.progressRel).getVisibility() == View.GONE);
        Host.run(300);

        // The default choice was deleted: the two newer reports and the newer game. The oldest
        // report, the older game and the lone file remain.
        assertFalse(reportMid.exists());
        assertFalse(reportNew.exists());
        assertFalse(gameNew.exists());
        assertTrue(reportOld.exists());
        assertTrue(gameOld.exists());
        assertTrue(lone.exists());
        // the kept copies are no longer duplicates
        assertEquals("Items : 0", text(activity, R.id.totalItemTxt));
        assertEquals("Occupied : 0 B", text(activity, R.id.occupiedTxt));
        assertEquals("Clean", text(activity, R.id.cleanTxt));

        // a new scan after going back finds no copies left
        activity.findViewById(R.id.backImgBtn).performClick();
        // Opened again from the main screen, the screen scans the same storage once more.
        DuplicateFilesActivity again = openFromMainScreen();
        assertEquals("Items : 0", text(again, R.id.totalItemTxt));
        assertEquals("Occupied : 0 B", text(again, R.id.occupiedTxt));
    }

    @Test
    public void openedAgainAfterACleanItShowsTheSizeLeft() throws Exception {
        DuplicateFilesActivity activity = openFromMainScreen();
        activity.findViewById(R.id.gridListImgBtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.uncheckAllTxt).performClick();
        Host.run(300);
        // Only the newest report is chosen, 3000 bytes.
        check(activity, reportNew).performClick();
        activity.findViewById(R.id.cleanTxt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> !reportNew.exists() && activity.findViewById(R.id.progressRel).getVisibility() == View.GONE);
        // 19000 − 3000 = 16000 bytes are left among the copies, shown as 15.6 KB.
        assertEquals("Occupied : 15.6 KB", text(activity, R.id.occupiedTxt));

        activity.findViewById(R.id.backImgBtn).performClick();
        DuplicateFilesActivity again = openFromMainScreen();
        // The reopened screen shows the same result: two reports and two games.
        assertEquals("Items : 4", text(again, R.id.totalItemTxt));
        assertEquals("Occupied : 15.6 KB", text(again, R.id.occupiedTxt));
    }

    @Test
    public void aScreenRecreatedWhileItScansFindsEachCopyOnce() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Host.run(1000);
        Host.openManageApps(main).findViewById(R.id.duplicateFilesRel).performClick();
        // the first screen's scan is still to run when the screen is recreated (a rotation)
        ActivityController<DuplicateFilesActivity> screen = Robolectric.buildActivity(DuplicateFilesActivity.class, shadowOf(main).getNextStartedActivity());
        // setup starts one scan and recreate starts another. Both are held and then run back to
        // back, as when a rotation comes before the first scan has run.
        Host.heldTasks(() -> screen.setup().recreate()).forEach(Runnable::run);
        DuplicateFilesActivity activity = screen.get();
        Host.runUntil(() -> activity.findViewById(R.id.progressRel).getVisibility() == View.GONE);

        // Still five copies and 18.6 KB, so nothing was counted twice.
        assertEquals("Items : 5", text(activity, R.id.totalItemTxt));
        assertEquals("Occupied : 18.6 KB", text(activity, R.id.occupiedTxt));
    }

    @Test
    public void videoThumbnailsThatLoadAfterTheListScrolledBackShowOnTheirOwnRows() throws Exception {
        // twenty pairs of copied videos, larger than the other copies, each copy with a frame of its own width
        Map<String, Integer> widths = new HashMap<>();
        for (int pair = 0; pair < 20; pair++) {
            for (int copy = 0; copy < 2; copy++) {
                // For example, pair 3 copy 1 is 6003 bytes of 'd' with a frame 17 pixels wide. The
                // two copies of a pair match each other and no other pair. Every file has its own
                // width, so the map tells which frame belongs to which row.
                widths.put(video("Movies/" + copy + "/clip" + pair + ".mp4", 6000 + pair, 'a' + pair, 10 + 2 * pair + copy), 10 + 2 * pair + copy);
            }
        }
        DuplicateFilesActivity activity = openFromMainScreen();
        // Extra looper time after the scan lets the first thumbnails load.
        Host.run(1000);
        ListView list = ((StickyListHeadersListView) activity.findViewById(R.id.list)).getWrappedList();

        // the thumbnails of the rows scrolled to are still loading when the list is scrolled back
        for (Runnable load : Host.scrollDownAndBack(list)) load.run();
        Host.run(300);

        int videos = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Integer width = widths.get(text(row, R.id.filePathTxt));
            if (width != null) {
                // The thumbnail must have the width of the row's own file, not that of a file the
                // row showed before the scroll.
                assertEquals(width.intValue(), ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img)).getDrawable()).getBitmap().getWidth());
                videos++;
            }
        }
        // More than three video rows must be checked for the result to count.
        assertTrue(videos > 3);
    }

    @Test
    public void deletingTheCopiesWhileVideoThumbnailsLoadEmptiesTheList() throws Exception {
        for (int pair = 0; pair < 20; pair++) {
            for (int copy = 0; copy < 2; copy++) {
                video("Movies/" + copy + "/clip" + pair + ".mp4", 6000 + pair, 'a' + pair, 10 + 2 * pair + copy);
            }
        }
        DuplicateFilesActivity activity = openFromMainScreen();
        Host.run(1000);
        // The loads are held, not run, while the copies are deleted.
        List<Runnable> loads = Host.scrollDownAndBack(((StickyListHeadersListView) activity.findViewById(R.id.list)).getWrappedList());

        activity.findViewById(R.id.cleanTxt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The newer game is one of the chosen copies, so its absence plus the hidden overlay shows
        // the deletion has finished.
        Host.runUntil(() -> !gameNew.exists() && activity.findViewById(R.id.progressRel).getVisibility() == View.GONE);
        // Running the late loads after the list has emptied must not bring rows back.
        for (Runnable load : loads) load.run();
        Host.run(300);
        // Every chosen copy was deleted, so no file has a duplicate any more.
        assertEquals("Items : 0", text(activity, R.id.totalItemTxt));
    }
}
