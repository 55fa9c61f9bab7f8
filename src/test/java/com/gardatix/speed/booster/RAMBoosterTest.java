/*
 * Uses Robolectric to check that a RAMBooster scan ends the processes of running apps and reports
 * memory in megabytes. The result goes to a listener attached after the scan has started. The
 * ActivityManager shadow supplies fixed memory figures, and Host.running fakes the running
 * packages. The Host.EndingActivityManager shadow records which packages were ended.
 */
package com.gardatix.speed.booster;

import android.app.ActivityManager;
import android.content.Context;

import com.gardatix.speed.booster.interfaces.ScanListener;
import com.gardatix.speed.booster.utils.ProcessInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import testutil.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.EndingActivityManager.class)
public class RAMBoosterTest {

    /**
     * Set by the listener and null until onFinished runs; the wait loop polls it.
     */
    private long[] figures;

    @Test
    public void scanEndsOtherAppsProcessesAndReportsMemoryInMegabytesToALaterListener() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 1500000000L;
        memoryInfo.totalMem = 4000000000L;
        shadowOf(activityManager).setMemoryInfo(memoryInfo);
        Host.running("com.example.mail", "com.example.game");

        RAMBooster booster = new RAMBooster(context);
        // Starting before the listener is set checks that a listener attached afterwards still
        // receives the finished scan.
        booster.startScan(true);
        booster.setScanListener(new ScanListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished(long availableRam, long totalRam, List<ProcessInfo> processes) {
                figures = new long[]{availableRam, totalRam};
            }
        });
        Host.runUntil(() -> figures != null);

        // Bytes are divided by 1,000,000: 1,500,000,000 becomes 1500 and 4,000,000,000 becomes
        // 4000.
        assertEquals(1500, figures[0]);
        assertEquals(4000, figures[1]);
        assertEquals(Arrays.asList("com.example.mail", "com.example.game"), Host.EndingActivityManager.ended);
    }
}
