/*
 * Callback contract for a memory scan: onStarted marks the start, and onFinished then delivers the
 * RAM totals and the running processes found.
 */
package com.gardatix.speed.booster.interfaces;

import com.gardatix.speed.booster.utils.ProcessInfo;

import java.util.List;

public interface ScanListener {

    void onStarted();

    /**
     * availableRam and totalRam are in megabytes (1,000,000 bytes); appsToClean holds the running
     * processes found, each with its memory use in bytes.
     */
    void onFinished(long availableRam, long totalRam, List<ProcessInfo> appsToClean);
}
