/*
 * Tests the screen for one WhatsApp category, reached by tapping a row of the cleaner screen.
 * Images and videos show in a grid with sticky day headers, where tapping a header selects that
 * day; audio shows as a checkbox list with a select-all box. Each test fills one folder, opens its
 * category, selects files, confirms the clean dialog and checks which files remain and what the
 * screen shows. The video tests also hold back thumbnail loads while the grid scrolls or a day is
 * deleted. They then check that each thumbnail still lands on its own video's cell.
 */
package uninstall.apps.uninstall.free;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import AppDelegate.AppDelegate;
import Constants.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import testutil.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class WhatsSpecificCategoryActivityTest {

    /**
     * One day in milliseconds, used to push file times onto earlier days.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    /** Opens the category in the given row of the WhatsApp cleaner reached from the main screen. */
    static WhatsSpecificCategoryActivity openCategory(int row) throws Exception {
        WhatsAppActivity cleaner = WhatsAppActivityTest.openFromMainScreen();
        RecyclerView list = cleaner.findViewById(R.id.whatsAppRv);
        // The cleaner lists only categories that have files, and each test here fills just one
        // folder. So row 0 is that folder's category.
        list.getChildAt(row).performClick();
        Intent started = shadowOf(cleaner).getNextStartedActivity();
        assertEquals(WhatsSpecificCategoryActivity.class.getName(), started.getComponent().getClassName());
        // The activity is also given window focus before the wait, so the grid has laid out before
        // the tests read its children.
        WhatsSpecificCategoryActivity activity = Robolectric.buildActivity(WhatsSpecificCategoryActivity.class, started).setup().windowFocusChanged(true).get();
        Host.run(500);
        return activity;
    }

    /** A video whose frame is the given width wide, modified at the given time. */
    static void video(String name, int width, long modified) throws Exception {
        File file = Host.file(new File(Constant.whatsappvideofilepath), name, 1024);
        file.setLastModified(modified);
        String path = file.getAbsolutePath();
        // Only the shadow's metadata and frame give the video its size and picture; the file
        // itself is just Host.file's 1024 bytes.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "50");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "50");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame sits at 1000000 µs, the middle of the 2000 ms duration. Its width is what
        // thumbnailWidths reads back, so each thumbnail can be traced to its video.
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888));
    }

    /** The widths of the video thumbnails on screen, first to last. */
    private static List<Integer> thumbnailWidths(GridView grid) {
        List<Integer> widths = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.gridimg);
            // Children without a gridimg view are skipped, so only thumbnail cells are counted.
            if (thumbnail != null) {
                // The cast expects a BitmapDrawable; a drawable of another kind throws
                // ClassCastException and fails the test.
                widths.add(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
            }
        }
        return widths;
    }

    /** Widths from..from+count-1. */
    private static List<Integer> range(int from, int count) {
        List<Integer> widths = new ArrayList<>();
        // For example, range(10, 3) gives [10, 11, 12].
        for (int i = 0; i < count; i++) widths.add(from + i);
        return widths;
    }

    static void tap(GridView grid, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, are dispatched to the grid itself. This
        // lets its own touch handling, sticky headers included, decide what was hit; (50, 10)
        // lands on the top header.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.run(300);
    }

    /** The dates of the day headers on screen. */
    private static List<String> headerDates(GridView grid) {
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Indexes that have no header give null and are skipped, so the list holds the headers
            // in screen order.
            View header = ((StickyGridHeadersGridView) grid).getHeaderAt(i);
            if (header != null) {
                dates.add(((TextView) header.findViewById(R.id.dateTxt)).getText().toString());
            }
        }
        return dates;
    }

    @Test
    public void imagesByDayHeaderSelectsTheDayAndCleanDeletesIt() throws Exception {
        WhatsAppActivityTest.clearMedia();
        long now = new GregorianCalendar(2026, Calendar.MARCH, 10, 12, 0).getTimeInMillis();
        File new1 = WhatsAppActivityTest.image(Constant.whatsappimagesfilepath, "new1.png", 40, now);
        // new1 and new2 share a day, an hour apart, while old lies three days back, which gives
        // two headers.
        File new2 = WhatsAppActivityTest.image(Constant.whatsappimagesfilepath, "new2.png", 40, now - 3600000);
        File old = WhatsAppActivityTest.image(Constant.whatsappimagesfilepath, "old.png", 40, now - 3 * DAY);

        WhatsSpecificCategoryActivity activity = openCategory(0);
        GridView grid = activity.findViewById(R.id.list);
        assertEquals("Images", ((TextView) activity.findViewById(R.id.titleTxt)).getText().toString());
        // The dates come from the app's own helper and pattern, so they match the header text in
        // any locale or time zone.
        String today = AppDelegate.convertMillisToDate(now, "dd.MM.yyyy");
        String before = AppDelegate.convertMillisToDate(now - 3 * DAY, "dd.MM.yyyy");
        assertEquals(Arrays.asList(today, before), headerDates(grid));

        // the newest day's header sits on top
        tap(grid, 50, 10);
        TextView clean = activity.findViewById(R.id.cleanTxt);
        // The label sums only the two selected images, leaving out old.png's bytes.
        assertEquals("Clean(" + AppDelegate.humanReadableByteCount(new1.length() + new2.length()) + ")", clean.getText().toString());
        // 4 and 9 are view-child indexes of the grid, with header rows included. They point at a
        // selected cell and at one from the older day, and they shift if the grid's layout
        // changes.
        assertEquals(View.VISIBLE, grid.getChildAt(4).findViewById(R.id.viewOverlay).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(9).findViewById(R.id.viewOverlay).getVisibility());

        clean.performClick();
        // nowTxt confirms the dialog that the clean tap opened. The run after it lets the deletion
        // and the grid refresh happen before the checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.nowTxt).performClick();
        Host.run(300);
        assertFalse(new1.exists());
        assertFalse(new2.exists());
        assertTrue(old.exists());
        // Only the older day's header is left once that day's images are gone.
        assertEquals(Arrays.asList(before), headerDates(grid));
    }

    @Test
    public void audioListSelectsAllAndCleansTheCheckedFiles() throws Exception {
        WhatsAppActivityTest.clearMedia();
        File song = Host.file(new File(Constant.whatsappaudiofilepath), "song.mp3", 1024);
        File talk = Host.file(new File(Constant.whatsappaudiofilepath), "talk.mp3", 2048);
        // talk is made a day older than song, and the list must put song first.
        talk.setLastModified(song.lastModified() - DAY);

        WhatsSpecificCategoryActivity activity = openCategory(0);
        RecyclerView list = activity.findViewById(R.id.whatsRv);
        CheckBox selectAll = activity.findViewById(R.id.checkBx);
        TextView clean = activity.findViewById(R.id.cleanTxt);
        assertEquals("Items: 2", ((TextView) activity.findViewById(R.id.totalItemTxt)).getText().toString());
        // 1024 + 2048 = 3072 bytes, shown as 3.0 KB.
        assertEquals("Occupied: 3.0 KB", ((TextView) activity.findViewById(R.id.occupiedTxt)).getText().toString());
        assertEquals("song.mp3", ((TextView) list.getChildAt(0).findViewById(R.id.fileNameTxt)).getText().toString());

        selectAll.performClick();
        Host.run(300);
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.showCheckedImg)).isChecked());
        assertEquals("Clean(3.0 KB)", clean.getText().toString());

        // Unchecking song in row 0 drops its 1024 bytes, which leaves 2048 bytes, or 2.0 KB. It
        // must also clear the select-all box.
        list.getChildAt(0).findViewById(R.id.showCheckedImg).performClick();
        assertFalse(selectAll.isChecked());
        assertEquals("Clean(2.0 KB)", clean.getText().toString());

        clean.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nowTxt).performClick();
        Host.run(300);
        // Only the still-checked talk.mp3 is deleted, and the list and item count fall to 1.
        assertTrue(song.exists());
        assertFalse(talk.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Items: 1", ((TextView) activity.findViewById(R.id.totalItemTxt)).getText().toString());
    }

    @Test
    public void videoThumbnailsThatLoadAfterTheGridScrolledBackShowOnTheirOwnCells() throws Exception {
        WhatsAppActivityTest.clearMedia();
        long now = new GregorianCalendar(2026, Calendar.MARCH, 10, 12, 0).getTimeInMillis();
        // video i is the i-th newest, and its frame is 10 + i wide
        for (int i = 0; i < 60; i++) {
            video("v" + i + ".mp4", 10 + i, now - i * 60000L);
        }

        WhatsSpecificCategoryActivity activity = openCategory(0);
        Host.run(1000);
        GridView grid = activity.findViewById(R.id.list);

        // the thumbnails of the cells scrolled to are still loading when the grid is scrolled back
        for (Runnable load : Host.scrollDownAndBack(grid)) load.run();
        Host.run(300);

        List<Integer> widths = thumbnailWidths(grid);
        assertTrue(widths.size() > 3);
        // Each on-screen cell must show its own video's frame. The k-th thumbnail from the top is
        // video k, so the widths run 10, 11, 12 and so on.
        assertEquals(range(10, widths.size()), widths);
    }

    @Test
    public void deletingADayWhileVideoThumbnailsLoadKeepsEachThumbnailOnItsVideo() throws Exception {
        WhatsAppActivityTest.clearMedia();
        long now = new GregorianCalendar(2026, Calendar.MARCH, 10, 12, 0).getTimeInMillis();
        // thirty videos today and thirty the day before; video i is the i-th newest, its frame 10 + i wide
        for (int i = 0; i < 60; i++) {
            // For i from 30 up, one more day is subtracted. That puts videos 0 to 29 under today's
            // header and 30 to 59 under the day before.
            video("v" + i + ".mp4", 10 + i, now - i * 60000L - (i < 30 ? 0 : DAY));
        }
        WhatsSpecificCategoryActivity activity = openCategory(0);
        Host.run(1000);
        GridView grid = activity.findViewById(R.id.list);

        // thumbnails further down are still loading when today's videos are deleted
        List<Runnable> loads = Host.scrollDownAndBack(grid);
        // Tapping the top header selects today's thirty videos, and the clean below deletes them
        // while the held loads are still pending.
        tap(grid, 50, 10);
        activity.findViewById(R.id.cleanTxt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nowTxt).performClick();
        Host.run(300);
        // The held loads run only after the grid has dropped today's videos, so each one must
        // still find its own video's cell.
        for (Runnable load : loads) load.run();
        Host.run(1000);

        List<Integer> widths = thumbnailWidths(grid);
        assertTrue(widths.size() > 3);
        // With videos 0 to 29 gone, the newest left is video 30, whose frame is 40 wide, so the
        // cells read 40, 41, 42 and so on.
        assertEquals(range(40, widths.size()), widths);
    }
}
