/*
 * Shared constants: a 1024 × 1024 multiplier, a log tag and two action names.
 */
package com.gardatix.speed.booster.utils;

public interface Constants {
    long weight = 1024L * 1024L;
    String TAG = "RAMBooster";

    String ACTION_SCAN = "action.scan";
    String ACTION_CLEAN = "action.clean";
}
