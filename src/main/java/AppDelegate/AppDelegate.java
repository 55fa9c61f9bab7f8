/*
 * Gathers the static helpers that the app's screens call directly: logging and toasts, one shared
 * progress dialog, view fades and fragment swaps, the persistent status-bar notification,
 * byte-size formatting, measuring per-app and device storage, permission summaries, intent and
 * chooser building, and image loading. The only mutable state is progressDialog, so a second show
 * replaces the first instead of stacking. Size figures flow from calculateTotalSizeOfApk through
 * getPathSize and getFolderSize into an AppsModel. getTotalSizeInBytes later sums those totals and
 * humanReadableByteCount formats them. Dialogs, views and fragments must be touched on the main
 * thread, as Android requires.
 */
package AppDelegate;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import Constants.Constant;
import Constants.Tags;
import model.AppChoserModel;
import model.AppsModel;
import uninstall.apps.uninstall.free.AppController;
import uninstall.apps.uninstall.free.Image_Viewer_Activity;
import uninstall.apps.uninstall.free.R;
import uninstall.apps.uninstall.free.SplashActivity;
import utils.AppHelper;

/**
 * Static helpers shared by the whole app.
 */
public class AppDelegate {

    /**
     * Channel id used by showNotification from Android O on; creating a channel again with the
     * same id does not add a second channel.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "safe_uninstaller_channel";
    /**
     * Id under which showNotification posts; passing it to hideNotification removes that
     * notification.
     */
    private static final int PERSISTENT_NOTIFICATION_ID = 0;

    /**
     * Holds at most one dialog at a time. Showing dismisses any earlier one, and hiding resets the
     * field so the dialog's Context is not kept after it closes.
     */
    private static ProgressDialog progressDialog;

    /**
     * Lookup table for verifyDangerousPermission. A name absent from it, including any custom
     * permission, is reported as not dangerous. Matching is exact and case-sensitive, since
     * HashSet.contains uses String.equals.
     */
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

    public static void Log(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void LogE(Exception e) {
        // String.valueOf turns a null message into the text "null", so Log.e always gets a
        // message; the stack trace still comes from the third argument.
        android.util.Log.e(Tags.ERROR, String.valueOf(e.getMessage()), e);
    }

    public static void LogP(String message) {
        android.util.Log.d(Tags.PREF, message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackBar(Context context, String message, View view) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public static void showDefaultProgreeDialog(Context context) {
        // Dismissing first means repeated calls never leave an orphaned dialog on screen.
        hideDefaultProgreeDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // Not cancellable, so back does not close it; every path that shows it must end in
        // hideDefaultProgreeDialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideDefaultProgreeDialog() {
        // Does nothing visible when no dialog is showing; the field is reset to null in every
        // case.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void hideKeyBoard(Activity activity) {
        // getCurrentFocus is null when no view has focus, and then the keyboard is left as is; the
        // focused view supplies the window token needed to hide it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void fadeInVisibility(Context context, View view, int visibility) {
        // Visibility is set before the fade starts so the animation has a visible view to draw.
        view.setVisibility(visibility);
        view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
    }

    public static void fadeOutVisibility(Context context, final View view, final int visibility) {
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only when the fade ends; setting it at once would hide the
                // view before the fade-out could be seen.
                view.setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Replaces the fragment in containerId and records the change on the back stack.
     */
    public static void loadFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment);
        // With null as the entry name, pressing back pops this transaction and restores the
        // previous fragment.
        transaction.addToBackStack(null);
        // commitAllowingStateLoss still runs after the activity saved its state, where commit
        // would throw; the change may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    public static void loadFragmentWithTransition(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Custom animations must be set before replace to apply to it: fade_in plays for the
        // entering fragment and fade_out for the leaving one.
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(containerId, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Posts the persistent notification (id 0) that opens the app from the status bar.
     */
    public static void showNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; IMPORTANCE_LOW keeps this ongoing notification
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getResources().getString(R.string.application_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(R.drawable.icon)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setContentTitle(context.getResources().getString(R.string.application_name))
                .setContentText(context.getResources().getString(R.string.tap_open));

        Intent restartIntent = new Intent(context, SplashActivity.class);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for request code 0 and updates its
        // extras. FLAG_IMMUTABLE, available from M, stops the receiving side from changing the
        // intent and is required when targeting Android 12 or later.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingResultIntent = PendingIntent.getActivity(context, 0, restartIntent, flags);
        builder.setContentIntent(pendingResultIntent);
        // Ongoing plus FLAG_NO_CLEAR keep the notification from being swiped away or removed by
        // clear all; only hideNotification with PERSISTENT_NOTIFICATION_ID removes it.
        builder.setOngoing(true);

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(PERSISTENT_NOTIFICATION_ID, notification);
    }

    public static void hideNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notificationId must match the id used in notify; for showNotification's notification
        // that is 0.
        notificationManager.cancel(notificationId);
    }

    /**
     * Shows tip as a small pop-up under anchor. A pop-up already showing in popupWindow is
     * dismissed first.
     */
    public static void showTipPopUp(Context context, PopupWindow popupWindow, String tip, View anchor) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // 12 dp converted to pixels, e.g. 12 * 3.0 = 36 px on a screen of density 3.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView tipText = new TextView(context);
        tipText.setText(tip);
        tipText.setTextColor(Color.WHITE);
        tipText.setPadding(padding, padding, padding, padding);
        tipText.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));

        // The final true makes the pop-up focusable, so back and outside touches close it; the
        // transparent background drawable lets outside touches dismiss it on older Android
        // versions too.
        PopupWindow tipPopup = new PopupWindow(tipText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        tipPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tipPopup.setOutsideTouchable(true);
        tipPopup.showAsDropDown(anchor);
    }

    /**
     * Maps the sort key ("name", "size", "date") and order ("asc", "desc") to the highlight code
     * of the sort pop-up: "az", "za", "sl", "ls", "new", or "old" for date/desc.
     */
    public static String sortingTypeBeSelected(String key, String order) {
        // Any order other than "asc" (case-insensitive) counts as descending, and any key other
        // than name or size falls to the date branch. For example ("size", "desc") gives "ls" and
        // ("date", "asc") gives "new".
        boolean ascending = order.equalsIgnoreCase("asc");
        if (key.equalsIgnoreCase("name")) {
            return ascending ? "az" : "za";
        } else if (key.equalsIgnoreCase("size")) {
            return ascending ? "sl" : "ls";
        } else {
            return ascending ? "new" : "old";
        }
    }

    /**
     * Splits data on the literal text format, e.g. "package:com.example" with "package:" gives
     * ["", "com.example"].
     */
    public static ArrayList<String> splitStringWithFormat(String data, String format) {
        // Pattern.quote makes characters such as '.' or '|' literal. String.split drops trailing
        // empty strings, so "a,b," with "," gives [a, b].
        return new ArrayList<>(Arrays.asList(data.split(Pattern.quote(format))));
    }

    public static String humanReadableByteCount(long bytes) {
        // Binary units: 1536 bytes gives exp 1 and "1.5 KB".
        return byteCount(bytes, 1024, "KMGTPE");
    }

    /**
     * bytes in the largest unit of the given size that fits, e.g. "1.5 MB"; prefixes names them.
     */
    private static String byteCount(long bytes, int unit, String prefixes) {
        // Below one unit no prefix is used, e.g. 999 gives "999 B"; negative values also take this
        // branch.
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp is the largest power of unit that fits. For 1572864 with unit 1024 the log ratio is
        // about 2.06 and truncates to 2, giving 1572864 / 1048576 = 1.5 and prefix charAt(1) =
        // 'M', so "1.5 MB". String.format uses the default locale, so the decimal mark may be a
        // comma.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), prefixes.charAt(exp - 1));
    }

    public static String humanReadableByteCount(Double bytes) {
        // longValue drops any fraction of a byte; a null argument throws NullPointerException.
        return humanReadableByteCount(bytes.longValue());
    }

    /**
     * Size of the file at path in bytes, 0 when it does not exist.
     */
    public static Double getFileSizeInMb(String path) {
        return (double) new File(path).length();
    }

    public static String getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // getBlockSize and getBlockCount return ints; each is cast to long before multiplying so
        // that large volumes, e.g. 4096 bytes times 16,000,000 blocks, do not overflow int.
        return humanReadableByteCount((long) stat.getBlockSize() * (long) stat.getBlockCount());
    }

    public static long getTotalSizeInBytes(List<AppsModel> apps) {
        // Each app adds its internal and external totals; an empty list gives 0.
        long total = 0;
        for (AppsModel app : apps) {
            total = total + app.getTotalSize() + app.getExtotalSize();
        }
        return total;
    }

    /**
     * Fills the size fields of model from what is readable on disk: the APK files for the code
     * size, the app's data and cache folders, and its folder under Android/data on external
     * storage. Folders that cannot be read count as 0.
     */
    public static void calculateTotalSizeOfApk(AppsModel model, PackageManager pm, String packageName) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // The base APK gives the code size, and split APKs add to it from Lollipop on;
            // getPathSize walks each path as a file or a folder.
            long codeSize = getPathSize(info.sourceDir);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && info.splitSourceDirs != null) {
                for (String split : info.splitSourceDirs) {
                    codeSize = codeSize + getPathSize(split);
                }
            }
            long cacheSize = 0;
            long dataSize = 0;
            if (info.dataDir != null) {
                // Cache is the cache folder plus code_cache. Data is all of dataDir minus that
                // cache, clamped at 0, so cache is not counted twice in the total. For example,
                // dataDir of 50 MB with 8 MB of cache gives 42 MB of data.
                cacheSize = getFolderSize(new File(info.dataDir, "cache")) + getFolderSize(new File(info.dataDir, "code_cache"));
                dataSize = Math.max(0, getFolderSize(new File(info.dataDir)) - cacheSize);
            }
            File externalDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName);
            long excacheSize = getFolderSize(new File(externalDir, "cache"));
            // Same split for external storage: the package's folder minus its cache folder,
            // clamped at 0.
            long exdataSize = Math.max(0, getFolderSize(externalDir) - excacheSize);

            model.setCodeSize(codeSize);
            model.setDataSize(dataSize);
            model.setCacheSize(cacheSize);
            model.setTotalSize(codeSize + dataSize + cacheSize);
            // No external code is measured, so excodeSize is always 0 and the external total is
            // data plus cache.
            model.setExcodeSize(0);
            model.setExdataSize(exdataSize);
            model.setExcacheSize(excacheSize);
            model.setExtotalSize(exdataSize + excacheSize);
            // The flag is set only after every field is written; on NameNotFoundException nothing
            // in model changes.
            model.setSizeCalculated(true);
        } catch (PackageManager.NameNotFoundException e) {
            LogE(e);
        }
    }

    /**
     * Reads the sizes of packageName again, e.g. after its cache was cleared in the settings.
     */
    public static void getCacheOfApp(AppsModel model, PackageManager pm, String packageName) {
        // Recomputes every size field, not only the cache.
        calculateTotalSizeOfApk(model, pm, packageName);
    }

    private static long getPathSize(String path) {
        // A null path, such as an absent split directory entry, counts as 0.
        return path == null ? 0 : getFolderSize(new File(path));
    }

    private static long getFolderSize(File file) {
        // Files give their length and folders the sum of their children. listFiles returns null
        // for a folder that is missing or unreadable, so that folder adds 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size = size + getFolderSize(child);
            }
        }
        return size;
    }

    public static void openAppStorageSetting(Context context, Activity activity, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // ACTION_APPLICATION_DETAILS_SETTINGS expects a package: URI and opens the system App info
        // page for that package.
        intent.setData(Uri.parse("package:" + packageName));
        activity.startActivity(intent);
    }

    public static void openFile(Context context, File file) throws IOException {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            mimeType = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, "uninstall.apps.uninstall.free.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, mimeType);
        } else {
            intent.setDataAndType(Uri.fromFile(file), mimeType);
        }
        try {
            // Only a missing viewer app is caught, and it becomes a toast; other failures
            // propagate.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, "No Application found to open the file.");
        }
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        // Presence is tested by lookup, with NameNotFoundException meaning not installed. From
        // Android 11, packages hidden by package-visibility rules also report false.
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String convertMillisToDate(long millis, String format) {
        // A new SimpleDateFormat per call avoids sharing one across threads. It uses the default
        // locale and time zone, and an invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(format).format(new Date(millis));
    }

    public static String getDateFromMillis(long millis, String format) {
        return convertMillisToDate(millis, format);
    }

    /**
     * Wraps text in a font tag for Html.fromHtml. color is any value Html accepts, e.g. the
     * decimal text of a color int.
     */
    public static String getColoredSpanned(String text, String color) {
        return "<font color='" + color + "'>" + text + "</font>";
    }

    /**
     * Draws the text of textView before its last space at firstSize and the rest at secondSize,
     * e.g. "12.5 MB" with the number larger than the unit.
     */
    public static void setTextWithTwoSize(TextView textView, float firstSize, float secondSize) {
        String text = textView.getText().toString();
        // For "12.5 MB", split is 4: "12.5" gets firstSize and " MB", including the space, gets
        // secondSize. With no space split is the length, so the whole text gets firstSize and the
        // second span is empty; RelativeSizeSpan scales the view's current size.
        int split = text.lastIndexOf(' ');
        if (split < 0) {
            split = text.length();
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new RelativeSizeSpan(firstSize), 0, split, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(secondSize), split, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * Turns raw permission names into the summary lines that AlertBoxes translates, each line at
     * most once.
     */
    public static ArrayList<String> setCustomPermissionText2(Context context, String packageName, List<String> permissions) {
        ArrayList<String> list = new ArrayList<>();
        // Each group adds its line once however many of its permissions appear, in this fixed
        // order; an empty list gives no lines. For example, READ_SMS with SEND_SMS gives the
        // messages line, then the money line.
        if (containsAny(permissions, "android.permission.GET_ACCOUNTS", "android.permission.MANAGE_ACCOUNTS",
                "android.permission.USE_CREDENTIALS", "android.permission.AUTHENTICATE_ACCOUNTS"))
            list.add("Can access your accounts");
        if (containsAny(permissions, "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"))
            list.add("Can access your contacts");
        if (containsAny(permissions, "android.permission.READ_SMS", "android.permission.RECEIVE_SMS",
                "android.permission.RECEIVE_MMS", "android.permission.RECEIVE_WAP_PUSH", "android.permission.WRITE_SMS"))
            list.add("Has access to your messages");
        if (containsAny(permissions, "android.permission.SEND_SMS", "android.permission.CALL_PHONE"))
            list.add("May cost you money");
        if (containsAny(permissions, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_BACKGROUND_LOCATION"))
            list.add("Can access your location");
        if (containsAny(permissions, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.MANAGE_EXTERNAL_STORAGE"))
            list.add("Can access your files");
        return list;
    }

    private static boolean containsAny(List<String> list, String... values) {
        for (String value : values) {
            // Linear search, returning true at the first value found.
            if (list.contains(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Apps that accept action with the given MIME type, for the custom chooser.
     */
    public static ArrayList<AppChoserModel> createCustomIntentChoser(Context context, String action, String mimeType) {
        ArrayList<AppChoserModel> list = new ArrayList<>();
        Intent intent = new Intent(action);
        intent.setType(mimeType);
        PackageManager pm = context.getPackageManager();
        // One entry per matching activity, so an app with two matching activities appears twice;
        // when nothing matches the action and type, the list is empty.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            AppChoserModel model = new AppChoserModel();
            model.name = resolveInfo.loadLabel(pm).toString();
            model.icon = resolveInfo.loadIcon(pm);
            model.packageName = resolveInfo.activityInfo.packageName;
            model.activityName = resolveInfo.activityInfo.name;
            list.add(model);
        }
        return list;
    }

    public static String getPackageNameByFilePath(Context context, String filePath) {
        // Parses the APK at filePath without installing it; a file that is not a readable APK
        // yields an empty string.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filePath, 0);
        return info != null ? info.packageName : "";
    }

    public static Bitmap getBitmap(Context context, String packageName) {
        return AppHelper.getBitmap(context, packageName);
    }

    public static void deleteRecursive(File fileOrDirectory) {
        // Children go first because File.delete removes only empty folders.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

    public static void loadImageWithPicassoGrid(Context context, String path, int width, int height, ImageView imageView) {
        // resize plus centerCrop fills exactly width by height and cuts off the overflow, so grid
        // cells stay uniform.
        Picasso.with(context).load(path).resize(width, height).centerCrop().into(imageView);
    }

    public static void loadImageWithPicassoResize(Context context, String path, int width, int height, ImageView imageView) {
        // onlyScaleDown keeps images smaller than the box at their own size; centerInside fits
        // larger ones inside it without cropping.
        Picasso.with(context).load(path).resize(width, height).onlyScaleDown().centerInside().into(imageView);
    }

    public static void loadImageImmediateWithGlid(Context context, String filePath, ImageView imageView) {
        // IMMEDIATE moves this load ahead of other queued Glide requests.
        Glide.with(context).load(new File(filePath)).priority(Priority.IMMEDIATE).into(imageView);
    }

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
        // Decimal units: 1500 gives "1.5 kB", while humanReadableByteCount gives "1.5 KB" only for
        // 1536.
        return byteCount(bytes, 1000, "kMGTPE");
    }

    /**
     * Internal storage as [free, total] in bytes.
     */
    public static ArrayList<Long> getMemoryDetails(Context context) {
        ArrayList<Long> list = new ArrayList<>();
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Free uses getAvailableBlocks, the blocks apps can use, which leaves out blocks reserved
        // for the system; the long casts keep the product from overflowing int.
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
        // Built-in emulated storage reports itself as not removable, so on such devices the list
        // stays empty even while external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            list.add((long) stat.getBlockSize() * (long) stat.getAvailableBlocks());
            list.add((long) stat.getBlockSize() * (long) stat.getBlockCount());
        }
        return list;
    }

    public static void showNightModeSnackBar(Context context, String message, View view, View.OnClickListener actionListener) {
        // LENGTH_LONG leaves time to press the action, which runs actionListener.
        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction(context.getResources().getString(R.string.options), actionListener)
                .show();
    }

    /**
     * Opens the image viewer on paths, starting at position.
     */
    public static void moveToImageViewClass(Context context, ArrayList<String> paths, int position) {
        Intent intent = new Intent(context, Image_Viewer_Activity.class);
        // Paths travel under Constant.FROM and the start index under Constant.POSITION. A Context
        // that is not an Activity needs FLAG_ACTIVITY_NEW_TASK for startActivity.
        intent.putStringArrayListExtra(Constant.FROM, paths);
        intent.putExtra(Constant.POSITION, position);
        context.startActivity(intent);
    }

    public static DisplayMetrics getScreenResolution(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Fills metrics in place from the default display.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, reported as no connection; being connected says nothing
        // about reaching the internet.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getDeviceId(Context context) {
        // ANDROID_ID; from Android O its value differs per app signing key and per user.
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
        // Uses the application controller instead of a caller's Context, so any code can call
        // this; "0" is returned if the app's own package lookup fails.
        Context context = AppController.getController();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogE(e);
            return "0";
        }
    }

    public static String getCurrentDateTime() {
        // Minute precision in the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /**
     * Whole days from millis until now.
     */
    public static long getDifferenceInDays(long millis) {
        // toDays truncates toward zero: 47 hours ago gives 1, and a time 30 hours ahead gives -1.
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - millis);
    }
}
