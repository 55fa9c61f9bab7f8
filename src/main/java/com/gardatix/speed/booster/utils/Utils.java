/*
 * Reads total device RAM from the first line of /proc/meminfo and available RAM from
 * ActivityManager, both in bytes.
 */
package com.gardatix.speed.booster.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Utils {


    /**
     * Returns -1 when the file cannot be read.
     */
    public static long calculateTotalRAM() {
        long totalRam = -1;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            final int BUFFER_SIZE = 8192;
            BufferedReader bufferedReader = new BufferedReader(fileReader, BUFFER_SIZE);
            // Splitting on whitespace leaves the kB count in the second field of the first line.
            String[] sections = bufferedReader.readLine().split("\\s+");
            int result = Integer.valueOf(sections[1]).intValue();
            // /proc/meminfo reports kB; multiply as long to avoid overflow
            totalRam = result * 1024L;
            bufferedReader.close();
        } catch (IOException e) {
            totalRam = -1;
        }
        return totalRam;
    }


    /**
     * Fills a fresh MemoryInfo from the system service and returns its availMem field.
     */
    public static long calculateAvailableRAM(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }
}
