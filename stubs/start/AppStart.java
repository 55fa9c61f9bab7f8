/*
 * The start command of this app here (README): Robolectric stands in for the Android device. It installs the
 * sample apps of stubs/sample-apps.tsv into the host's package manager, launches the manifest's launcher
 * activity and follows the screens it opens until the main screen shows its tabs, prints what that screen
 * shows and saves a screenshot as target/start.png.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installSampleApps(app);
        // A device has an id, which the main screen sends with its details.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "sample-device");
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        for (int screen = 0; screen < 4 && next != null && next.getComponent() != null; screen++) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("screen: " + activity.getClass().getSimpleName());
            // The first run shows the tutorial: its button goes through the pages, then to the main screen.
            View skip = activity.findViewById(activity.getResources().getIdentifier("skipText", "id", app.getPackageName()));
            next = null;
            for (int page = 0; next == null && skip != null && page < 6; page++) {
                skip.performClick();
                run(Duration.ofMillis(500));
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (skip == null) {
                next = waitForNextScreen(activity);
            }
        }
        run(Duration.ofSeconds(3));
        View root = activity.getWindow().getDecorView();
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    /** Installs each sample app with an APK file of its size, so sizes read from the file are real. */
    private static void installSampleApps(Application app) throws Exception {
        File apkDir = new File(app.getCacheDir(), "sample-apks");
        apkDir.mkdirs();
        for (String line : Files.readAllLines(Paths.get("stubs/sample-apps.tsv"))) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\t");
            PackageInfo info = new PackageInfo();
            info.packageName = f[0];
            info.versionName = f[2];
            info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis() - Long.parseLong(f[5]) * 86400000L;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = f[0];
            info.applicationInfo.nonLocalizedLabel = f[1];
            info.applicationInfo.flags = f[3].equals("system") ? ApplicationInfo.FLAG_SYSTEM : 0;
            info.applicationInfo.enabled = !f[3].equals("disabled");
            File apk = new File(apkDir, f[0] + ".apk");
            try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
                file.setLength(Long.parseLong(f[4]));
            }
            info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(app.getPackageManager()).setApplicationIcon(f[0], new ColorDrawable(0xff000000 | f[0].hashCode()));
        }
    }

    /** Lets the screen work (its loaders run on background threads) until it starts another, for 15 s at most. */
    private static Intent waitForNextScreen(Activity activity) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            run(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    private static void run(Duration time) throws InterruptedException {
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}
