/*
 * Drives the splash screen through two starts with two apps installed. On the first start it must
 * lead to TutorialsActivity and fill AppController's list with both apps. After
 * Prefs.setTutorialStatus(false), the next start must lead to MainActivity, and that screen then
 * shows four tabs.
 */
package uninstall.apps.uninstall.free;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Host;

import static org.junit.Assert.assertEquals;
import static testutil.Host.startedBySplash;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void loadsAppsThenOpensTutorialOnFirstRunAndTabsAfter() {
        // Both installs feed the size check below, so adding or removing one here changes the
        // expected 2.
        Host.install("com.example.notes", "Notes", 0);
        Host.install("com.example.chess", "Chess", 0);

        assertEquals(TutorialsActivity.class.getName(), startedBySplash().getComponent().getClassName());
        assertEquals(2, AppController.appsModelArrayList.size());

        utils.Prefs.setTutorialStatus(false);
        Intent main = startedBySplash();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // the names kept by the first run are read back on the next start
        assertEquals("Chess", AppController.appsNameCache.get("com.example.chess"));

        // The main screen is built from the very intent the splash produced, so whatever extras it
        // carries reach MainActivity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Host.run(1000);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("System Apps", tabs.getTabAt(1).getText().toString());
    }
}
