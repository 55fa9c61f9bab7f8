/*
 * Checks that tapping an image in the category grid opens the full-screen viewer at that image,
 * and that a leftward drag moves the pager on to the next one. Three images of widths 40, 50 and
 * 60 are created one second apart. Each picture's intrinsic width then shows which file a pager
 * page holds. The grid's click supplies the start intent, and the viewer activity is built from
 * that same intent. imageWidthAt reads the page at the pager's scroll position after each step.
 */
package uninstall.apps.uninstall.free;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import Constants.Constant;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import testutil.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifier sets a screen 900dp tall, so the grid lays out the header row and the image row as
 * child views that the test can read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class Image_Viewer_ActivityTest {

    /** Width of the picture on the pager's page at the given left edge, once loaded. */
    private static int imageWidthAt(ViewPager pager, int left) throws Exception {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps its neighbouring pages as children offset by its width, so the child
            // whose left edge equals the scroll position is the page in view.
            if (pager.getChildAt(i).getLeft() == left) {
                final ImageView image = pager.getChildAt(i).findViewById(R.id.image);
                // The picture is set asynchronously, so the width is read only after the drawable
                // appears.
                Host.runUntil(() -> image.getDrawable() != null);
                return image.getDrawable().getIntrinsicWidth();
            }
        }
        // Returns -1 when no page sits at that edge, so the width assertion fails instead of
        // reading a wrong page.
        return -1;
    }

    @Test
    public void opensAtTheTappedImageAndSwipesToTheNext() throws Exception {
        WhatsAppActivityTest.clearMedia();
        // The three files are one second apart, so the expected newest-first order is first,
        // second, third.
        long now = new GregorianCalendar(2026, Calendar.MARCH, 10, 12, 0).getTimeInMillis();
        File first = WhatsAppActivityTest.image(Constant.whatsappimagesfilepath, "first.png", 40, now);
        File second = WhatsAppActivityTest.image(Constant.whatsappimagesfilepath, "second.png", 50, now - 1000);
        File third = WhatsAppActivityTest.image(Constant.whatsappimagesfilepath, "third.png", 60, now - 2000);
        WhatsSpecificCategoryActivity category = WhatsSpecificCategoryActivityTest.openCategory(0);
        GridView grid = category.findViewById(R.id.list);

        // the header fills the first row; the second image is the second cell of the next row
        View cell = grid.getChildAt(4);
        // The 20-pixel offset puts the tap inside the cell rather than on its border.
        WhatsSpecificCategoryActivityTest.tap(grid, cell.getLeft() + 20, cell.getTop() + 20);
        Intent started = shadowOf(category).getNextStartedActivity();
        assertEquals(Image_Viewer_Activity.class.getName(), started.getComponent().getClassName());
        // The viewer receives the paths of the whole category, not just the tapped file.
        assertEquals(Arrays.asList(first.getPath(), second.getPath(), third.getPath()), started.getStringArrayListExtra(Constant.FROM));

        // Built from the captured intent, so the viewer gets the path list and the tapped position
        // exactly as the grid sent them.
        Image_Viewer_Activity viewer = Robolectric.buildActivity(Image_Viewer_Activity.class, started).setup().get();
        ViewPager pager = viewer.findViewById(R.id.Imagepager);
        Host.run(300);
        // Index 1 is the tapped second image within the three-item list.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        int shown = pager.getScrollX();
        // Width 50 identifies second.png, the tapped file.
        assertEquals(50, imageWidthAt(pager, shown));

        long t = SystemClock.uptimeMillis();
        // The drag runs from x 280 to x 40, which is 240 pixels to the left, in 12 moves spaced 10
        // ms apart. That is enough distance and speed for the pager to settle on the next page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 300, 0));
        for (int x = 260; x >= 40; x -= 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 40, 300, 0));
        // The settling scroll animates, so the clock is advanced before the page is read.
        Host.run(1000);
        assertEquals(2, pager.getCurrentItem());
        // the swipe scrolls towards the page on the right, which holds the third image
        assertEquals(60, imageWidthAt(pager, shown + pager.getWidth()));
    }
}
