/*
 * Runs a one-shot memory clean-up. startScan posts onStarted, then a worker thread walks the
 * running processes and skips this app's own and, unless asked, system ones. For each process
 * left, it records an estimated memory use and asks the system to end the background processes of
 * every package in it. It then reads available and total RAM and posts them with the list to
 * onFinished. Each call starts its own thread, so overlapping scans run side by side and report
 * separately.
 */
package com.gardatix.speed.booster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gardatix.speed.booster.interfaces.ScanListener;
import com.gardatix.speed.booster.utils.Constants;
import com.gardatix.speed.booster.utils.MemoryFreedPredication;
import com.gardatix.speed.booster.utils.ProcessInfo;
import com.gardatix.speed.booster.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the running processes on a background thread, ends the background processes of the
 * listed ones' packages, then reads the memory state. The listener is
 * called on the main thread and is read only when each result is delivered, so it may be set
 * after startScan.
 */
public class RAMBooster {

    /**
     * Figures are handed to the listener in megabytes of 1,000,000 bytes, the unit MainActivity
     * scales them back with.
     */
    private static final long MEGABYTE = 1000000L;

    private Context context;
    private ScanListener scanListener;
    /**
     * When false, log writes nothing.
     */
    private boolean debug = false;
    /**
     * Handler bound to the main looper; both callbacks are delivered through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public RAMBooster(Context context) {
        // Keeping the application context means the worker thread never holds an Activity.
        this.context = context.getApplicationContext();
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Starts the scan and returns at once. System processes are included only when isSystem is
     * true; this app's own processes are never listed, so never ended.
     */
    public void startScan(final boolean isSystem) {
        log(Constants.ACTION_SCAN + " system " + isSystem);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scanListener != null) {
                    scanListener.onStarted();
                }
            }
        });
        new Thread() {
            @Override
            public void run() {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                final List<ProcessInfo> processes = new ArrayList<>();
                List<ActivityManager.RunningAppProcessInfo> running = activityManager.getRunningAppProcesses();
                if (running != null) {
                    MemoryFreedPredication predication = MemoryFreedPredication.getInstance(context);
                    for (ActivityManager.RunningAppProcessInfo processInfo : running) {
                        // The prefix match also skips this app's extra processes named
                        // "package:suffix"; processes with no name are skipped too.
                        if (processInfo.processName == null || processInfo.processName.startsWith(context.getPackageName())) {
                            continue;
                        }
                        if (!isSystem && isSystemProcess(processInfo)) {
                            continue;
                        }
                        ProcessInfo info = new ProcessInfo(processInfo);
                        // A failed estimate is only logged; the process is still listed and its
                        // packages still ended.
                        try {
                            info.setMemoryUsage(predication.calculateMemoryUsage(processInfo.pid));
                        } catch (Exception e) {
                            log("memory of " + processInfo.processName + " unknown: " + e);
                        }
                        processes.add(info);
                        if (processInfo.pkgList != null) {
                            for (String packageName : processInfo.pkgList) {
                                log(Constants.ACTION_CLEAN + " " + packageName);
                                activityManager.killBackgroundProcesses(packageName);
                            }
                        }
                    }
                }

                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // totalMem exists from Jelly Bean on; older versions use Utils.calculateTotalRAM,
                // divided below in the same way.
                long totalBytes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                        ? memoryInfo.totalMem : Utils.calculateTotalRAM();
                // Integer division truncates, e.g. 1,999,999,999 bytes gives 1999.
                final long availableRam = memoryInfo.availMem / MEGABYTE;
                final long totalRam = totalBytes / MEGABYTE;
                log("available " + availableRam + " MB, total " + totalRam + " MB, processes " + processes.size());

                // processes is only read on the main thread after the worker has finished filling
                // it; the handler post orders those reads after the writes.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scanListener != null) {
                            scanListener.onFinished(availableRam, totalRam, processes);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * A process counts as system when the first package running in it is a system app.
     */
    private boolean isSystemProcess(ActivityManager.RunningAppProcessInfo processInfo) {
        // A process with no package, or whose first package cannot be found, counts as system;
        // with isSystem false it is skipped and not ended.
        if (processInfo.pkgList == null || processInfo.pkgList.length == 0) {
            return true;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(processInfo.pkgList[0], 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    private void log(String message) {
        if (debug) {
            Log.d(Constants.TAG, message);
        }
    }
}
