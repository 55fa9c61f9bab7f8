/*
 * Reports how much memory a process uses, in bytes, and formats byte counts as short strings with
 * a unit. The memory query goes through a lazily created shared instance that holds the system
 * ActivityManager.
 */
package com.gardatix.speed.booster.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

public class MemoryFreedPredication {


    private static MemoryFreedPredication instance;
    private ActivityManager activityManager;

    /**
     * Creates the instance on the first call from the given context; later calls ignore their
     * context and return that same object.
     */
    public static MemoryFreedPredication getInstance(Context context) {
        if (instance != null) {
            return instance;

        } else {
            instance = new MemoryFreedPredication(context);
            return instance;
        }
    }

    private MemoryFreedPredication(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Sums the other, Dalvik and native PSS figures, which Android reports in kilobytes, then
     * multiplies by 1024 to give bytes.
     */
    public int calculateMemoryUsage(int pid) {
        int[] pids = new int[1];
        pids[0] = pid;
        Debug.MemoryInfo[] mem_info_array = activityManager.getProcessMemoryInfo(pids);
        int memory_usage = 0;
        for (Debug.MemoryInfo mem_info : mem_info_array) {
            memory_usage += mem_info.otherPss +
                    mem_info.dalvikPss +
                    mem_info.nativePss;
        }

        return memory_usage * 1024;
    }


    /**
     * The string must parse as a number or parseDouble throws. Inputs under 1024 always give 1 KB.
     * Larger values are divided by 1024 once per unit step, stopping at GB, and rounded to two
     * decimals: 1572864 becomes 1536, then 1.5, giving 1.5 MB.
     */
    public static String formatFileSize(String size) {
        String[] units = new String[]{"B", "KB", "MB", "GB"};
        double mSize = Double.parseDouble(size);

        if (mSize < 1024) {
            return String.format("%s %s", 1, units[1]);
        } else {
            int level = 0;
            while ((mSize >= 1024) && ((level + 1) < units.length)) {
                mSize /= 1024;
                level++;
            }
            return String.format("%s %s", (Math.round((mSize) * 100) / 100.0), units[level]);
        }
    }
}
