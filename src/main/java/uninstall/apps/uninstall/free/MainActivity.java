/*
 * Hosts the app's main screen: it applies the stored night-mode choice, loads the tab fragment,
 * asks for storage permissions, and sends a version check and a device-details upload whose
 * replies come back through onComplete, keyed by request code. The manage-apps button opens a menu
 * whose RAM entry shows a full-screen dialog. In that dialog, updateMemoryInfo records the current
 * free memory, startRamBoost scans, and three handlers then update the figures at 2 s, swap
 * layouts at 5 s and dismiss the dialog at 7 s. A loader refills the shared installed-apps list on
 * demand. Interstitial ads are shown only while isActivityVisible is set between onResume and
 * onPause, and each onResume reschedules a review reminder seven days ahead.
 */
package uninstall.apps.uninstall.free;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.Manifest.permission;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.gardatix.speed.booster.RAMBooster;
import com.gardatix.speed.booster.interfaces.ScanListener;
import com.gardatix.speed.booster.utils.ProcessInfo;

import fragments.AppTabsFragment;

import interfaces.ProgressCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import loader.AppsLoader;

import model.AppsModel;

import org.json.JSONException;
import org.json.JSONObject;

import service.ReviewAppReminder;

import utils.AlertBoxes;
import utils.Prefs;
import utils.ProgressBarAnimation;

import syvotia.WebCompleteTask;
import syvotia.WebTask;

public class MainActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<AppsModel>>, View.OnClickListener, ProgressCallBack, WebCompleteTask {

    public static boolean showMemoryLowAlert = true;
    /**
     * Screen size in pixels, copied from the display metrics in initViews and shared statically.
     */
    public static Integer deviceWidth;
    public static Integer deviceHeight;
    /**
     * Set to the current activity in initViews; the boost dialog's dismiss step reaches the ad and
     * timer members through this reference.
     */
    public static MainActivity parentObj;
    public static Integer uninstallCount;
    private ImageButton manageAppsButton;
    private Context context;
    private TextView searchText;
    private TextView freeText, usedText, totalText, perText, freedMemoryText;
    private ProgressBar pgBar, boosterProgressBar;
    private RelativeLayout pgBoostLayout, progressLayout;
    private Dialog ramBoostDialog;
    private AppBarLayout appBarLayout;
    private Handler mainHandler;
    private ProgressBarAnimation progressBarAnimation;
    private RAMBooster ramBooster;
    /**
     * True only between onResume and onPause; the ad listeners check it, so a loaded ad is shown
     * only while the screen is in front.
     */
    private boolean isActivityVisible = false;
    private FirebaseAnalytics analytics;
    public Timer timer;
    private Prefs prefs;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    /**
     * Free memory in bytes, recorded before a boost and then replaced by the scan result; it is
     * the baseline for the freed amount.
     */
    private long previousAvailMem = 0;
    private long freedMemory = 0;
    /**
     * Used-memory percentage computed after a scan and applied to the gauge by the 5-second step.
     */
    private Integer memoryPercent = 0;
    private long savedTotalRam = 0;
    /**
     * Separate handlers post the 2-second text update and the 7-second dismissal after a scan,
     * alongside mainHandler's 5-second step.
     */
    Handler animHandler = new Handler();
    Handler dismissHandler = new Handler();

    /**
     * Total memory divided by 1,000,000, e.g. 4,000,000,000 bytes gives 4000; on Android N and
     * later, scan results are measured against this instead of the scanner's own total.
     */
    private long totalRamMb = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before the permission check, because it assigns context, which that check
        // reads.
        initViews();

        askForReadWritePermission();
    }


    /**
     * Requests both storage permissions through AppController when either one is not yet granted;
     * when both are granted nothing happens.
     */
    public void askForReadWritePermission() {
        if (ContextCompat.checkSelfPermission(context, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AppController.isPermissionGranted(this, permission.WRITE_EXTERNAL_STORAGE, Constant.READ_PERMISSION);
            AppController.isPermissionGranted(this, permission.READ_EXTERNAL_STORAGE, Constant.WRITE_PERMISSION);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Marks the app as being in the foreground; onDestroy clears the flag again.
        AppController.getInstance().setIsForeground(true);
    }

    //Initialize views
    private void initViews() {
        // context and prefs are assigned before anything else because the later steps and
        // callbacks read them.
        this.context = this;
        this.prefs = new Prefs(context);
        this.analytics = FirebaseAnalytics.getInstance(this);

        this.ramBooster = new RAMBooster(context);
        parentObj = this;
        mainHandler = new Handler();
        this.searchText = findViewById(R.id.searchTxt);

        // The auto setting wins over the explicit night flag; the stored yes/no choice decides the
        // mode only when auto is off.
        if (prefs.getNightModeAutoStatus()) {
            AppCompatDelegate.setDefaultNightMode(
                    AppCompatDelegate.MODE_NIGHT_AUTO);
        } else {
            if (prefs.getNightModeStatus()) {
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_NO);
            }
        }


        manageAppsButton = findViewById(R.id.manageAppsImg);
        manageAppsButton.setOnClickListener(this);

        DisplayMetrics metrics = AppDelegate.getScreenResolution(this);

        deviceWidth = metrics.widthPixels;
        deviceHeight = metrics.heightPixels;

        //Load initial Fragment
        AppDelegate.loadFragment(getSupportFragmentManager(), new AppTabsFragment(), R.id.targetFrameLayout);

        // The notification is shown only when the stored notification setting is on.
        if (prefs.getNotificationStatus()) {
            AppDelegate.showNotification(context);
        }

        //Remove default Appbar action bar shadow
        appBarLayout = findViewById(R.id.appBarLayout);
        // Elevation can be set only on Lollipop and later; older versions keep the default shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setElevation(0);
        }

        //check version and save device details
        requestAppVersion();
        // Both requests go out only when there is a network connection; their replies arrive in
        // onComplete.
        sendDeviceDetails();

        //Animate manage apps icon
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.heartbeat);
                manageAppsButton.startAnimation(animation);
            }
        }, 2000);
    }

    public void setupInterstitialAd(long delay) {
    }

    /**
     * Creates and loads a new interstitial. When loading finishes, it is shown at once if the
     * activity is visible at that moment; otherwise it is left unshown.
     */
    public void instanceInterstitialAdd(long delay) {

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen_ad));
            adRequest = new AdRequest.Builder().build();

            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (isActivityVisible) {
                        interstitialAd.show();
                    }
                }
                @Override
                public void onAdClosed() {

                }
            });
        }

    /**
     * Replaces the listener of the existing interstitial on the UI thread, so interstitialAd must
     * already have been created. When that ad is closed, a fresh Timer is made and
     * setupInterstitialAd is called with the same interval.
     */
    public void showAdOnInterval(final long interval) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        if (isActivityVisible) {
                            interstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        timer = new Timer();
                        setupInterstitialAd(interval);
                    }
                });
            }

        });
    }


    @Override
    public void onClick(View view) {
        // Only the manage-apps button is handled; any other id does nothing.
        switch (view.getId()) {
            case R.id.manageAppsImg:
                // The five listeners match the menu entries in order: RAM boost, app permissions,
                // duplicate files, WhatsApp data and app data cleaning.
                AlertBoxes.showManageAppsAlert(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showRamBoostDialog(context);
                        //manage  ram
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //manage app permission
                        startActivity(new Intent(context, AppPermissionActivity.class));
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Remove Duplicate files
                        startActivity(new Intent(context, DuplicateFilesActivity.class));
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The WhatsApp screen opens only if that package is installed; otherwise a
                        // toast says it is missing.
                        if (AppDelegate.appInstalledOrNot(context, Constant.WHATSAPP_PACKAGENAME)) {
                            startActivity(new Intent(context, WhatsAppActivity.class));
                        } else {
                            AppDelegate.showToast(context, context.getResources().getString(R.string.whatsapp_not_installed));
                        }
                        //Manage WhatsApp data
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(context, CleanerActivity.class));
                        //Manage App data
                    }
                });
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // When the tab fragment's handler returns true, the exit alert is shown, and when it
        // returns false nothing more happens; any other fragment gets the default back behaviour.
        Fragment fragment = (getSupportFragmentManager().findFragmentById(R.id.targetFrameLayout));
        if (fragment instanceof AppTabsFragment) {
            if (((AppTabsFragment) fragment).handleBackPressEvent()) {
                AlertBoxes.showExitAlert(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sets the manage-icon animation flag before finishing, just as onDestroy
                        // does.
                        prefs.setAnimateManageIconStatus(true);
                        finish();
                    }
                });
            }
        } else {
            super.onBackPressed();
        }
    }


    public void updateInstalledAppData() {
        //reload the installed apps list
        AppDelegate.Log("on_installed ", "called_parent_activity");
        // Restarting loader 0 discards any earlier result and runs AppsLoader again, which ends in
        // onLoadFinished.
        getLoaderManager().restartLoader(0, null, this);

    }

    @Override
    public Loader<List<AppsModel>> onCreateLoader(int id, Bundle args) {
        return new AppsLoader(this, AppController.getController().getIconCache(), this);
    }

    @Override
    public void onLoadFinished(Loader<List<AppsModel>> loader, List<AppsModel> appsModels) {
        AppDelegate.Log("on_installed ", "called_parent_activity");
        AppDelegate.Log("size_app_models  ", appsModels.size() + " ");
        // Clearing first makes each load replace the shared list rather than append to it; an
        // empty result leaves the list empty.
        AppController.appsModelArrayList.clear();
        for (AppsModel model : appsModels) {
            AppController.appsModelArrayList.add(model);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<AppsModel>> loader) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityVisible = false;
        AppController.getInstance().setIsForeground(false);
        prefs.setAnimateManageIconStatus(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
        // Cancels the timer created by the matching onResume.
        this.timer.cancel();
        AppDelegate.Log("onPause ", "called");

    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityVisible = true;
        // A new Timer on each resume pairs with the cancel in onPause.
        timer = new Timer();
        // Storing the current time before scheduling makes the reminder fire seven days after the
        // latest resume, so each resume pushes it back. Example: a resume at time T sets the alarm
        // for T + 604,800,000 ms.
        prefs.setReviewReminderTime(System.currentTimeMillis());
        setupInterstitialAd(Constant.ad_delay);
        scheduleReviewReminder();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void scheduleReviewReminder() {

        AppDelegate.Log("setupNotification ", "called "+TimeUnit.DAYS.toMillis(7L));
        // Cancel any previously scheduled reminder
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent cancelIntent = new Intent(MainActivity.this, ReviewAppReminder.class);
        PendingIntent sender = PendingIntent.getService(this, 0, cancelIntent, 0);
        // A failed cancel is caught and logged so that scheduling still goes ahead.
        try {
            manager.cancel(sender);
        } catch (Exception e) {
            AppDelegate.Log("alarmCancel ", "AlarmManager update was not canceled. " + e.toString());
        }
        // Create a new PendingIntent and add it to the AlarmManager

        long start = prefs.getReviewReminderTime() + TimeUnit.DAYS.toMillis(7L);

        Intent intent = new Intent(MainActivity.this, ReviewAppReminder.class);
        AppDelegate.Log("setupNotificationOnDate ", AppDelegate.getDateFromMillis(start, "yyyy-MM-dd HH:mm"));
        // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and replaces its extras
        // rather than creating another one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                android.R.attr.id,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // setExact is available from KitKat on; older versions fall back to set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(
                    AlarmManager.RTC_WAKEUP,
                    start,
                    pendingIntent
            );
        } else {
            manager.set(
                    AlarmManager.RTC_WAKEUP,
                    start,
                    pendingIntent
            );
        }
    }


    @Override
    public void OnProgress(int progressCount, int maxCount) {

    }

    @SuppressLint("SetTextI18n")
    private void showRamBoostDialog(Context context) {
        // The dialog fills the screen and cannot be closed by back or by an outside touch; only
        // the 7-second step in startRamBoost dismisses it.
        ramBoostDialog = new Dialog(context, R.style.Dialog_2);
        ramBoostDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ramBoostDialog.setContentView(R.layout.boost_ram_alert_2);
        ramBoostDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ramBoostDialog.setCancelable(false);
        ramBoostDialog.setCanceledOnTouchOutside(false);
        //initialize ram views

        totalText = ramBoostDialog.findViewById(R.id.totalTxt);
        freeText = ramBoostDialog.findViewById(R.id.freeTxt);
        usedText = ramBoostDialog.findViewById(R.id.usedTxt);
        perText = ramBoostDialog.findViewById(R.id.perTxt);
        freedMemoryText = ramBoostDialog.findViewById(R.id.freedMemoryTxt);

        pgBar = ramBoostDialog.findViewById(R.id.pg);
        boosterProgressBar = ramBoostDialog.findViewById(R.id.boosterProgress);

        pgBoostLayout = ramBoostDialog.findViewById(R.id.pgBoostRel);
        progressLayout = ramBoostDialog.findViewById(R.id.progressRel);


        // Must follow the view lookups above, since it writes into those views, and precede
        // startRamBoost, since it records previousAvailMem as the baseline for the scan result.
        updateMemoryInfo(context, usedText, freeText, totalText, perText, pgBar);

        pgBoostLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        // The booster bar sweeps from 0 to 100 every second and repeats with no limit.
        progressBarAnimation = new ProgressBarAnimation(boosterProgressBar, 0, 100);
        progressBarAnimation.setDuration(1000);
        progressBarAnimation.setRepeatCount(Animation.INFINITE);
        boosterProgressBar.startAnimation(progressBarAnimation);
        startRamBoost();
        ramBoostDialog.show();
    }

    @SuppressLint("DefaultLocale")
    private void updateMemoryInfo(Context context, TextView usedTxt, TextView freeText, TextView totalText, TextView perText, ProgressBar pgBar) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Example: 3,000,000,000 free of 4,000,000,000 gives 75.0, so the gauge shows 100 - 75 =
        // 25% used. The int cast truncates, so 74.6 becomes 74 and the gauge shows 26%.
        double availablePercent = (double) mi.availMem / mi.totalMem * 100.0;

        long usedRam = mi.totalMem - mi.availMem;
        totalRamMb = mi.totalMem / 1000000L;

        usedTxt.setText(AppDelegate.humanReadableByteCount(usedRam));

        freeText.setText(AppDelegate.humanReadableByteCount(mi.availMem));

        previousAvailMem = mi.availMem;
        totalText.setText(AppDelegate.humanReadableByteCount(mi.totalMem));

        // savedTotalRam is read only by the scan log.
        savedTotalRam = mi.totalMem;
        animatePercent(100 - (int) availablePercent, pgBar, perText);
    }


    /**
     * Scans with the booster. When the listener reports completion, it schedules three delayed
     * steps counted from that moment: figures at 2 s, layout swap and gauge at 5 s, and dismissal
     * plus ad check at 7 s.
     */
    private void startRamBoost() {
        ramBooster.startScan(true);
        ramBooster.setScanListener(new ScanListener() {
            @Override
            public void onStarted() {
                AppDelegate.Log("Ram_Booster ", " started ");
            }

            @Override
            public void onFinished(long availableRam, long totalRam, List<ProcessInfo> finalProcesses) {
                AppDelegate.Log("Ram_Booster ", " availableRam " + availableRam + " totalRam " + totalRam + " N ram " + totalRamMb + " savedTotalRam" + savedTotalRam + " " + finalProcesses.size());
                // The code treats scan figures as units of 1,000,000 bytes, so it scales them to
                // match the byte baseline. Example: a baseline of 1,500,000,000 and availableRam
                // of 1800 give |1,500,000,000 − 1,800,000,000| = 300,000,000; abs keeps the figure
                // positive even when free memory dropped.
                freedMemory = Math.abs(previousAvailMem - availableRam * 1000000L);

                animHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        freedMemoryText.setText(context.getResources().getString(R.string.freed_up) + " " + AppDelegate.humanReadableByteCount(freedMemory));
                        freeText.setText(AppDelegate.humanReadableByteCount(availableRam * 1000000L));
                        // Replaces the baseline with the post-scan value in bytes.
                        previousAvailMem = (availableRam * 1000000L);
                        double availablePercent;

                        // From Android N, the used figure and percentage use totalRamMb from
                        // updateMemoryInfo instead of the scanner's totalRam. Example: totalRamMb
                        // 4000 and availableRam 1800 give 2,200,000,000 bytes used, 45.0% free and
                        // memoryPercent 55.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            AppDelegate.Log("used_memory ", (totalRamMb - availableRam) * 1000000L + "");
                            usedText.setText(AppDelegate.humanReadableByteCount((totalRamMb - availableRam) * 1000000L));
                            availablePercent = (double) availableRam / totalRamMb * 100.0;
                        } else {
                            usedText.setText(AppDelegate.humanReadableByteCount(((totalRam - availableRam) * 1000000L)));
                            availablePercent = (double) availableRam / totalRam * 100.0;
                        }
                        memoryPercent = 100 - (int) availablePercent;

                        AppDelegate.fadeInVisibility(MainActivity.this, freedMemoryText, View.VISIBLE);
                    }
                }, 2000);

                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Hides the booster layout and shows the result gauge, clears and fades
                        // out the freed text if it is still visible, then animates the gauge to
                        // the new used percentage.
                        pgBoostLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);
                        if (freedMemoryText.getVisibility() == View.VISIBLE) {
                            freedMemoryText.setText("");
                            AppDelegate.fadeOutVisibility(MainActivity.this, freedMemoryText, View.INVISIBLE);
                        }
                        animatePercent(memoryPercent, pgBar, perText);
                    }
                }, 5000);

                dismissHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ramBoostDialog.dismiss();
                        // Each finished boost raises a stored counter. From the fifth boost
                        // onward, every boost loads an interstitial, replaces the timer and passes
                        // 6,000,000 to setupInterstitialAd.
                        prefs.setRateNowStatusCount(prefs.getRateNowStatusCount() + 1);

                        if (prefs.getRateNowStatusCount() >= 5) {
                            parentObj.instanceInterstitialAdd(0);
                            parentObj.timer.cancel();
                            parentObj.timer = new Timer();
                            parentObj.setupInterstitialAd(600 * 10000);
                        }
                    }
                }, 7000);

                // Per-process details are only written to the log.
                if (!finalProcesses.isEmpty()) {
                    for (ProcessInfo m : finalProcesses)
                        AppDelegate.Log("Ram_Booster ", " Process Info " + m.getProcessName() + " " + m.getPid() + " " + m.getSize());
                }
            }
        });
        ramBooster.setDebug(true);
    }

    /**
     * The text jumps straight to the final value while the bar animates from 0 to it over one
     * second, so each call restarts the bar from empty.
     */
    private void animatePercent(Integer usedPercent, ProgressBar pgBar, TextView perText) {

        perText.setText(usedPercent + "%");
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(pgBar, "progress", 0, usedPercent);
        progressAnimator.setDuration(1000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();

    }

    //send device details to server
    private void sendDeviceDetails() {
        // Skipped entirely when offline; no retry is queued here.
        if (AppDelegate.haveNetworkConnection(context)) {
            HashMap<String, String> params = new HashMap<>();
            params.put(Constant.REQUEST, "save_details");
            params.put(Constant.DEVICE_ID, AppDelegate.getDeviceId(context));
            params.put(Constant.DEVICE_NAME, AppDelegate.getDeviceName());
            params.put(Constant.GCM_TOKEN, prefs.getGCMToken());
            params.put(Constant.OS_VERSION, AppDelegate.getAndroidOsName());
            params.put(Constant.COUNTRY, prefs.getCountry());
            params.put(Constant.LANGUAGE, AppDelegate.getLocalDeviceLanguage(context));
            AppDelegate.Log("details_send ", "device_id " + AppDelegate.getDeviceId(context) + "\n" +
                    "deviceName " + AppDelegate.getDeviceName() + "\n" +
                    "os_versoin " + AppDelegate.getAndroidOsName() + "\n" +
                    "country " + prefs.getCountry() + "\n" +
                    "language " + AppDelegate.getLocalDeviceLanguage(context)
            );
            // The reply is routed to onComplete with DEVICE_DETAILS as its request code.
            new WebTask(context, "https://backend.example/safe_uninstaller/", params, this, Constant.DEVICE_DETAILS, false);
        }
    }

    private void requestAppVersion() {
        if (AppDelegate.haveNetworkConnection(context)) {
            HashMap<String, String> params = new HashMap<>();
            params.put(Constant.REQUEST, "get_version");

            new WebTask(context, "https://backend.example/safe_uninstaller/", params, this, Constant.GET_VERSION, false);
        }
    }

    @Override
    public void onComplete(String result, int fromWhere) {
        AppDelegate.Log("Response ", result);
        // Device-details replies are only logged, which happens above.
        if (fromWhere == Constant.DEVICE_DETAILS) {

        } else if (fromWhere == Constant.GET_VERSION) {
            try {
                JSONObject mainObj = new JSONObject(result);
                // A missing "status" key throws JSONException, which is caught and logged below;
                // the checks continue only when status is true.
                boolean status = mainObj.getBoolean("status");
                if (status) {
                    String appVersion = mainObj.getString("version");
                    // Both versions are parsed as floats and compared as numbers; a server version
                    // equal to the installed one also passes the check.
                    Float currentAppVersion = Float.parseFloat(AppDelegate.getAppVersion());
                    Float newAppVersion = Float.parseFloat(appVersion);
                    if (newAppVersion >= currentAppVersion) {
                        boolean forceUpdate = mainObj.getBoolean("force_update");
                        String msg = mainObj.getString("message");
                        // Both branches show the same alert and differ only in the forceUpdate
                        // value passed to it; in each, the second listener opens this package's
                        // store listing.
                        if (forceUpdate) {
                            AlertBoxes.showUpdateAvailableAlert(context, msg, forceUpdate, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                }
                            });
                        } else {
                            AlertBoxes.showUpdateAvailableAlert(context, msg, forceUpdate, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {
                AppDelegate.LogE(e);
            }
        }
    }
}
