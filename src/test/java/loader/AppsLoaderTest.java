/*
 * Checks the loader that lists installed apps. It installs one user app and one system app on the
 * host and runs the load directly on the test thread. It then checks the models returned and the
 * progress reported through the callback.
 */
package loader;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import interfaces.ProgressCallBack;
import model.AppsModel;
import testutil.Host;
import uninstall.apps.uninstall.free.AppController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppsLoaderTest {

    @Test
    public void listsInstalledAppsWithoutItselfAndCountsProgress() {
        Application app = RuntimeEnvironment.getApplication();
        Host.install("com.example.notes", "Notes", 0);
        Host.install("com.example.camera", "Camera", ApplicationInfo.FLAG_SYSTEM);
        final List<String> progress = new ArrayList<>();
        // The application Robolectric creates is the app's AppController, which supplies the icon
        // cache. Each progress call is kept as a "count/total" string, so the whole sequence can
        // be compared at once.
        AppsLoader loader = new AppsLoader(app, ((AppController) app).getIconCache(), new ProgressCallBack() {
            @Override
            public void OnProgress(int progressCount, int totalCount) {
                progress.add(progressCount + "/" + totalCount);
            }
        });

        List<String> names = new ArrayList<>();
        for (AppsModel model : loader.loadInBackground()) {
            names.add(model.getAppName() + (model.isSystemApp() ? " system" : ""));
        }

        // Two, not three: the app's own package is also on the host, and the loader leaves it out.
        assertEquals(2, names.size());
        assertTrue(names.contains("Notes"));
        assertTrue(names.contains("Camera system"));
        // There is one report before the first app and one after each of the two apps, giving 0/2,
        // 1/2, 2/2.
        assertEquals("[0/2, 1/2, 2/2]", progress.toString());
    }
}
