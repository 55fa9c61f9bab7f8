package AppDelegate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import Constants.Constant;
import uninstall.apps.uninstall.free.AppController;
import uninstall.apps.uninstall.free.Image_Viewer_Activity;
import uninstall.apps.uninstall.free.R;

/**
 * Second name for the shared helpers: inherits every AppDelegate member and adds those that are
 * only called through this name.
 */
public class AppDelegate_2 extends AppDelegate {

    private static final Set<String> DANGEROUS_PERMISSIONS = new HashSet<>(Arrays.asList(
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR",
            "android.permission.CAMERA",
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS",
            "android.permission.GET_ACCOUNTS",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION",
            "android.permission.ACCESS_MEDIA_LOCATION",
            "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_PHONE_NUMBERS",
            "android.permission.CALL_PHONE",
            "android.permission.ANSWER_PHONE_CALLS",
            "android.permission.ACCEPT_HANDOVER",
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
            "com.android.voicemail.permission.ADD_VOICEMAIL",
            "android.permission.USE_SIP",
            "android.permission.PROCESS_OUTGOING_CALLS",
            "android.permission.BODY_SENSORS",
            "android.permission.BODY_SENSORS_BACKGROUND",
            "android.permission.ACTIVITY_RECOGNITION",
            "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_WAP_PUSH",
            "android.permission.RECEIVE_MMS",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO",
            "android.permission.READ_MEDIA_AUDIO",
            "android.permission.READ_MEDIA_VISUAL_USER_SELECTED",
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_ADVERTISE",
            "android.permission.NEARBY_WIFI_DEVICES",
            "android.permission.UWB_RANGING",
            "android.permission.POST_NOTIFICATIONS"));

    /**
     * True when permission is one of Android's dangerous (runtime) permissions.
     */
    public static boolean verifyDangerousPermission(Context context, String permission) {
        return DANGEROUS_PERMISSIONS.contains(permission);
    }

    /**
     * Sizes in decimal units (1 kB = 1000 B), as storage makers state them, e.g. "32.0 GB".
     */
    public static String humanReadableByteCount2(long bytes) {
        return byteCount(bytes, 1000, "kMGTPE");
    }

    /**
     * Internal storage as [free, total] in bytes.
     */
    public static ArrayList<Long> getMemoryDetails(Context context) {
        ArrayList<Long> list = new ArrayList<>();
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        list.add((long) stat.getBlockSize() * (long) stat.getAvailableBlocks());
        list.add((long) stat.getBlockSize() * (long) stat.getBlockCount());
        return list;
    }

    /**
     * Removable SD card as [free, total] in bytes, or an empty list when no removable card is
     * mounted.
     */
    public static ArrayList<Long> getSdCardDetails() {
        ArrayList<Long> list = new ArrayList<>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            list.add((long) stat.getBlockSize() * (long) stat.getAvailableBlocks());
            list.add((long) stat.getBlockSize() * (long) stat.getBlockCount());
        }
        return list;
    }

    public static void showNightModeSnackBar(Context context, String message, View view, View.OnClickListener actionListener) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction(context.getResources().getString(R.string.options), actionListener)
                .show();
    }

    /**
     * Opens the image viewer on paths, starting at position.
     */
    public static void moveToImageViewClass(Context context, ArrayList<String> paths, int position) {
        Intent intent = new Intent(context, Image_Viewer_Activity.class);
        intent.putStringArrayListExtra(Constant.FROM, paths);
        intent.putExtra(Constant.POSITION, position);
        context.startActivity(intent);
    }

    public static DisplayMetrics getScreenResolution(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAndroidOsName() {
        return Build.VERSION.RELEASE;
    }

    public static String getLocalDeviceLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    /**
     * versionName of this app, e.g. "1.5".
     */
    public static String getAppVersion() {
        Context context = AppController.getController();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogE(e);
            return "0";
        }
    }

    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /**
     * Whole days from millis until now.
     */
    public static long getDifferenceInDays(long millis) {
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - millis);
    }
}
