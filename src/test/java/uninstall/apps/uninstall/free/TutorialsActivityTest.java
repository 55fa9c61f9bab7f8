/*
 * Checks the tutorial pager's skip text in both ways the screen is opened. Opened plainly, each of
 * the first four taps moves one page on and starts nothing. On the last page the text reads the
 * skip string, and a tap there starts MainActivity and finishes. Opened with FROM set to "menu",
 * the last-page tap finishes without starting anything, which returns to whatever opened it.
 */
package uninstall.apps.uninstall.free;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import Constants.Constant;
import testutil.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialsActivityTest {

    @Test
    public void nextGoesThroughFivePagesThenSkipOpensMainScreen() {
        TutorialsActivity activity = Robolectric.setupActivity(TutorialsActivity.class);
        TextView skip = activity.findViewById(R.id.skipText);
        assertEquals(5, activity.pager.getAdapter().getCount());
        // page runs 1 to 4, and after the k-th tap the pager must sit on index k. That leaves
        // index 4, the fifth and last page, for the final tap.
        for (int page = 1; page < 5; page++) {
            skip.performClick();
            Host.run(500);
            assertEquals(page, activity.pager.getCurrentItem());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        assertEquals(activity.getString(R.string.skip), skip.getText().toString());
        skip.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromMenuSkipGoesBack() {
        Intent intent = new Intent().putExtra(Constant.FROM, "menu");
        TutorialsActivity activity = Robolectric.buildActivity(TutorialsActivity.class, intent).setup().get();
        // Jumps straight to the last page instead of tapping through, since only the last-page tap
        // is under test here.
        activity.pager.setCurrentItem(4);
        Host.run(500);
        activity.findViewById(R.id.skipText).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
