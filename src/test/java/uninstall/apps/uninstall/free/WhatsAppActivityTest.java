/*
 * Tests the WhatsApp cleaner screen, which sums the files in Constant's WhatsApp folders by
 * category. Helpers create files there, empty the folders between tests and reach the screen as a
 * user does, from the main screen's manage-apps view. They then wait until its list has an
 * adapter. One test checks the rows, their counts and sizes and the total. The other recreates the
 * screen before its first scan runs and checks that no file is counted twice.
 */
package uninstall.apps.uninstall.free;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import AppDelegate.AppDelegate;
import Constants.Constant;

import java.io.File;
import java.io.FileOutputStream;

import testutil.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.file;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class WhatsAppActivityTest {

    /** Constant's folders stay in the storage of the test that first loaded it, so each test empties them first. */
    static void clearMedia() {
        // Climbs two levels above the images folder and deletes that whole tree. The exact counts
        // in the tests rely on this also emptying the audio, video and status folders they fill.
        AppDelegate.deleteRecursive(new File(Constant.whatsappimagesfilepath).getParentFile().getParentFile());
    }

    /** A real PNG image of the given width, modified at the given time. */
    static File image(String folder, String name, int width, long modified) throws Exception {
        new File(folder).mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The height is fixed at 30, so only the width tells these images apart. The quality
            // value 100 is ignored for PNG, which is lossless.
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set after the stream is closed, because writing stamps the file with the current time;
        // the tests use these times to put images on chosen days.
        file.setLastModified(modified);
        return file;
    }

    /** Opens the WhatsApp cleaner as a user does: manage-apps button, then the WhatsApp row. */
    static WhatsAppActivity openFromMainScreen() throws Exception {
        Host.install(Constant.WHATSAPP_PACKAGENAME, "WhatsApp", 0);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Host.run(1000);
        Host.openManageApps(main).findViewById(R.id.whatsAppsRel).performClick();
        // Robolectric records an activity start instead of launching it, so the intent is read
        // back here and the screen is built from it by hand.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WhatsAppActivity.class.getName(), started.getComponent().getClassName());
        WhatsAppActivity activity = Robolectric.buildActivity(WhatsAppActivity.class, started).setup().get();
        RecyclerView list = activity.findViewById(R.id.whatsAppRv);
        // The wait ends once the list has an adapter, which the tests take as the scan having
        // produced its rows. The extra run then gives the rows time to lay out.
        Host.runUntil(() -> list.getAdapter() != null);
        Host.run(300);
        return activity;
    }

    @Test
    public void listsTheCategoriesWithFilesAndTheirTotal() throws Exception {
        clearMedia();
        file(new File(Constant.whatsappimagesfilepath), "a.jpg", 1024);
        file(new File(Constant.whatsappimagesfilepath), "b.jpg", 1024);
        // A hidden file of size 0: the count of 2 Images below shows it is not counted.
        file(new File(Constant.whatsappimagesfilepath), ".nomedia", 0);
        file(new File(Constant.whatsappaudiofilepath), "song.mp3", 2048);
        file(new File(Constant.whatsappstatusfilepath), "s1.jpg", 512);
        // Both status files share one folder, yet the jpg and the mp4 come out as separate Status
        // Images and Status Videos rows.
        file(new File(Constant.whatsappstatusfilepath), "s2.mp4", 1536);
        new File(Constant.whatsappvideofilepath).mkdirs();

        WhatsAppActivity activity = openFromMainScreen();
        RecyclerView list = activity.findViewById(R.id.whatsAppRv);
        // the hidden file and the empty video folder give nothing
        assertEquals(4, list.getChildCount());
        assertEquals("Images", ((TextView) list.getChildAt(0).findViewById(R.id.typeTxt)).getText().toString());
        // Two 1024-byte images make 2048 bytes, shown as 2.0 KB.
        assertEquals("2 Images, Occupied 2.0 KB", ((TextView) list.getChildAt(0).findViewById(R.id.detailsTxt)).getText().toString());
        assertEquals("Audio", ((TextView) list.getChildAt(1).findViewById(R.id.typeTxt)).getText().toString());
        assertEquals("1 Audio, Occupied 2.0 KB", ((TextView) list.getChildAt(1).findViewById(R.id.detailsTxt)).getText().toString());
        // 512 bytes is under one kilobyte, so it shows in bytes with no decimal.
        assertEquals("1 Status Images, Occupied 512 B", ((TextView) list.getChildAt(2).findViewById(R.id.detailsTxt)).getText().toString());
        assertEquals("1 Status Videos, Occupied 1.5 KB", ((TextView) list.getChildAt(3).findViewById(R.id.detailsTxt)).getText().toString());
        // 1024 + 1024 + 2048 + 512 + 1536 = 6144 bytes, shown as 6.0 KB.
        assertEquals("6.0 KB", ((TextView) activity.findViewById(R.id.totalMemoryTxt)).getText().toString());
    }

    @Test
    public void aScreenRecreatedWhileItScansListsEachFileOnce() throws Exception {
        clearMedia();
        file(new File(Constant.whatsappimagesfilepath), "a.jpg", 1024);
        file(new File(Constant.whatsappaudiofilepath), "song.mp3", 2048);
        Host.install(Constant.WHATSAPP_PACKAGENAME, "WhatsApp", 0);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Host.run(1000);
        Host.openManageApps(main).findViewById(R.id.whatsAppsRel).performClick();
        // the first screen's scan is still to run when the screen is recreated (a rotation)
        ActivityController<WhatsAppActivity> screen = Robolectric.buildActivity(WhatsAppActivity.class, shadowOf(main).getNextStartedActivity());
        // The work posted during setup and recreate is held and run only afterwards. This way the
        // first screen's pending scan finishes after the recreated screen already exists.
        Host.heldTasks(() -> screen.setup().recreate()).forEach(Runnable::run);
        RecyclerView list = screen.get().findViewById(R.id.whatsAppRv);
        Host.runUntil(() -> list.getAdapter() != null);
        Host.run(300);

        assertEquals("1 Images, Occupied 1.0 KB", ((TextView) list.getChildAt(0).findViewById(R.id.detailsTxt)).getText().toString());
        // The expected values are one image at 1.0 KB and a total of 1024 + 2048 = 3072 bytes,
        // shown as 3.0 KB. A double count would show 2 Images and 6.0 KB.
        assertEquals("3.0 KB", ((TextView) screen.get().findViewById(R.id.totalMemoryTxt)).getText().toString());
    }
}
