/*
 * Holds a running process's pid and name, copied from the system record, plus a memory size that
 * stays 0 until a caller sets it.
 */
package com.gardatix.speed.booster.utils;

import android.app.ActivityManager;

public class ProcessInfo {

    private int pid;
    private int size;
    private String processName;

    public ProcessInfo(ActivityManager.RunningAppProcessInfo processInfo) {
        pid = processInfo.pid;
        processName = processInfo.processName;
    }

    public long getSize() {
        return size;
    }

    public void setMemoryUsage(int memoryUsage) {
        this.size = memoryUsage;
    }

    public String getProcessName() {
        return processName;
    }

    public int getPid() {
        return pid;
    }
}
