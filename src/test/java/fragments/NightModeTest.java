/*
 * Checks that the menu's day/night toggle repaints the My Apps list. With night mode on, a row's
 * background must be near black and its app name near white, and a second toggle must bring back a
 * white row. The test drives the real main screen through the shared MainScreen and
 * MenuFragmentTest helpers, so it depends on how they tap views and look up rows.
 */
package fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import testutil.Host;
import uninstall.apps.uninstall.free.MainActivity;
import uninstall.apps.uninstall.free.R;

import static fragments.MainScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class NightModeTest {

    @Test
    public void nightModeShowsMyAppsRowsDarkWithLightAppNamesUntilTurnedOff() throws Exception {
        MainScreen.installApps();
        ActivityController<MainActivity> controller = Host.startMainScreen();
        MenuFragmentTest.tap(controller.get(), R.id.menuImg);
        MenuFragmentTest.tap(controller.get(), R.id.dayNightToggle);
        // The list is fetched again through MainScreen.listed after the toggle, and the rows are
        // read from the activity it returns rather than from the earlier reference.
        MainActivity activity = MainScreen.listed(controller.get());
        View notes = row(activity, "Notes");
        // A luminance bound accepts any near-black background rather than one exact colour. The
        // name text only has to be brighter than 0.7.
        assertTrue(Color.luminance(((ColorDrawable) notes.getBackground()).getColor()) < 0.1f);
        assertTrue(Color.luminance(((TextView) notes.findViewById(R.id.appNameTxt)).getCurrentTextColor()) > 0.7f);

        MenuFragmentTest.tap(activity, R.id.menuImg);
        MenuFragmentTest.tap(activity, R.id.dayNightToggle);
        // Turning night mode off is checked against the exact white, unlike the loose bounds used
        // for night.
        MainActivity day = MainScreen.listed(controller.get());
        assertEquals(Color.WHITE, ((ColorDrawable) row(day, "Notes").getBackground()).getColor());
    }
}
