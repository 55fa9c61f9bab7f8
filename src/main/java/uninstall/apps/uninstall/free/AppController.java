/*
 * Application subclass that holds process-wide state: a reference to the running instance, the
 * icon cache, a foreground flag the receivers read, and static lists and counters shared by the
 * rest of the app. getController and getIconCache return null until onCreate has run. onCreate
 * also installs a crash handler in front of the existing one. The static helpers test whether a
 * package is a system app and check or request a runtime permission.
 */
package uninstall.apps.uninstall.free;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import loader.cache.IconCache;

import model.AppsModel;

import service.MemoryLowReceiver;

/**
* Class : App Controller - extends application
*/

public class AppController extends Application {
    public static AppController appController = null;

    /**
     * get instance of app controller - a new one is created if app controller is null
     * @return - return app controller
     */
    public static AppController getInstance() {
        // Returns the instance stored by onCreate. If called before that, a new AppController is
        // created and kept, and its foreground flag is false.
        if(appController == null) {
            appController = new AppController();
        }

        return appController;
    }

    public static AppController getController(){
        // Unlike getInstance, this never creates an instance, so it returns null until onCreate
        // has run.
        return controller;
    }

    private static AppController controller;

    /**
     * A single instance created when the class loads, so registering and unregistering can use the
     * same reference.
     */
    public static final MemoryLowReceiver memoryLowReceiver = new MemoryLowReceiver();

    /**
     * These static collections and counters last for the whole process and are shared by every
     * caller; nothing in this class resets them.
     */
    public static ArrayList<AppsModel> appsModelArrayList = new ArrayList<>();
    public static HashMap<String, String> appsNameCache = new HashMap<>();

    public static long internalCache = 0;
    public static long externalCache = 0;

    public EventBus getBus(){
        return EventBus.getDefault();
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    private IconCache iconCache;

    /**
     * Stores this instance, creates the icon cache and installs the crash handler
     */
    @Override
    public void onCreate() {
        super.onCreate();
        controller = appController = this;

        iconCache = new IconCache(this);

        installCrashHandler();
    }

    /**
     * installCrashHandler - hands any uncaught exception to the default handler, else exits the
     * process with a failure code
     */
    private void installCrashHandler() {
        // The previous handler must be read before the new one is installed. Reading it afterwards
        // would return the new handler, which would then call itself.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                } else {
                    e.printStackTrace();
                    System.exit(1);
                }
            }
        });
    }

    /**
     * Whether the app is in the foreground - initially it is false
     */
    private boolean foreground =false;

    /**
     * @return - is app on foreground
     */
    public boolean isAppForeground() {
        return foreground;
    }

    /**
     * Set is foreground
     * @param f - f : is foreground to set
     */
    public void setIsForeground(boolean f){ this.foreground = f;}

    /**
     * isSystemPackage - to check if package is system package
     * @param pkgInfo - package to check
     * @return - true if system package else false
     */
    public static boolean isSystemPackage(ApplicationInfo pkgInfo) {
        // Masks FLAG_SYSTEM out of the flags, and any nonzero result means the bit is set; for
        // example, flags holding only FLAG_SYSTEM give true.
        return (pkgInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Method to check permission - Is this permission is granted or not - if not we ask permission for it
     * @param thisActivity - context
     * @param permission - permission which is to be checked
     * @param code - integer code for permission
     * @return - true if the permission is already granted
     */
    public static boolean isPermissionGranted(Activity thisActivity, String permission, int code) {

        boolean result;
        if (ContextCompat.checkSelfPermission(thisActivity,permission)
                != PackageManager.PERMISSION_GRANTED) {
            // Below Android M no request is made and false is still returned. On M and up, the
            // user's answer arrives later in the activity's onRequestPermissionsResult with this
            // code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                thisActivity.requestPermissions(
                        new String[]{permission},
                        code);
            }
            result = false;
        } else {
            result = true;
        }
        return result;
    }

}
