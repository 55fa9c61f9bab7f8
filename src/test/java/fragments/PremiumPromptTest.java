/*
 * Checks the three ways the premium prompt opens: the toolbar icon, the menu's premium row, and
 * switching on automatic night mode in Options. The icon stays hidden while the install date is
 * two days old and appears after All Apps is reopened with a date three days back. Every time, the
 * prompt's download button must open the store page for the premium package.
 */
package fragments;

import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import Constants.Constant;
import uninstall.apps.uninstall.free.MainActivity;
import uninstall.apps.uninstall.free.R;
import utils.Prefs;

import static fragments.MenuFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.startMainScreen;

@RunWith(RobolectricTestRunner.class)
public class PremiumPromptTest {

    private static final String STORE_PAGE = "market://details?id=" + Constant.PREMIUM_VERSION_PACKAGE_NAME;

    /**
     * Presses download on the most recent dialog and returns the data URI of the activity that
     * click started.
     */
    private static String downloadFromPrompt(MainActivity activity) {
        ShadowDialog.getLatestDialog().findViewById(R.id.downLoadNowRel).performClick();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void iconAfterThreeDaysMenuRowAndAutoNightOpenThePrompt() {
        // A Prefs instance is built before the static setter is used, ahead of starting the main
        // screen.
        new Prefs(RuntimeEnvironment.getApplication());
        Prefs.setInstalledDateTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        MainActivity activity = startMainScreen().get();
        View icon = activity.findViewById(R.id.premiumImg);
        assertEquals(View.GONE, icon.getVisibility());

        // The icon appears only once the date is moved to three days back and All Apps is opened
        // again.
        Prefs.setInstalledDateTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3));
        tap(activity, R.id.menuImg);
        tap(activity, R.id.allAppsRel);
        assertEquals(View.VISIBLE, icon.getVisibility());
        tap(activity, R.id.premiumImg);
        assertEquals(STORE_PAGE, downloadFromPrompt(activity));
        // After a download from the icon, the icon is hidden and its flag cleared. Reopening All
        // Apps later must not show it again.
        assertEquals(View.GONE, icon.getVisibility());
        assertFalse(Prefs.getPremiumImageStatus());

        tap(activity, R.id.menuImg);
        tap(activity, R.id.premiumVersionRel);
        assertEquals(STORE_PAGE, downloadFromPrompt(activity));
        tap(activity, R.id.allAppsRel);
        assertEquals(View.GONE, icon.getVisibility());

        tap(activity, R.id.menuImg);
        tap(activity, R.id.optionsRel);
        tap(activity, R.id.dayNightAutoChck);
        assertEquals(STORE_PAGE, downloadFromPrompt(activity));
        // Taking the prompt's download does not leave auto night on: the box is unchecked and its
        // flag is false.
        assertFalse(((CheckBox) activity.findViewById(R.id.dayNightAutoChck)).isChecked());
        assertFalse(Prefs.getNightModeAutoStatus());
    }
}
