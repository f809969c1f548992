/*
 * Sorts the device into one of three tiers, using only the total memory that ActivityManager
 * reports, with 4 GiB and 2 GiB as the two cut-offs.
 */
package util;

import android.app.ActivityManager;
import android.content.Context;

/** How capable the device is, judged by its memory. */
public enum PerformanceTier {
    NEW, NORMAL, OLD;

    public static PerformanceTier current(Context context) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        // A long, so that 4 * gigabyte (4294967296) does not overflow int. For example, 3 GiB of
        // memory fails the first check and passes the second, giving NORMAL.
        long gigabyte = 1024L * 1024 * 1024;
        if (memory.totalMem >= 4 * gigabyte) return NEW;
        if (memory.totalMem >= 2 * gigabyte) return NORMAL;
        // Anything below 2 GiB, such as 1.5 GiB, lands here.
        return OLD;
    }
}
