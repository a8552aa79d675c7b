/*
 * Holds the shared log tag and a process-wide click throttle.
 */
package com.teltario.rog.roggamingcenter3library;

import android.util.Log;

public class CommonDef {
    public static final String TAG = "ArmouryCrateLib";

    private static long lastClickTime = 0;

    /**
     * Returns true for any call within 5 s of the last accepted click. Rejected calls do not move
     * lastClickTime, so with clicks at t, t+3 s and t+6 s only the t+3 s click is rejected.
     */
    public static boolean isFastDoubleClick() {
        long nowTime = System.currentTimeMillis();
        long delta = nowTime - lastClickTime;
        if (0 < delta && delta < 5000) {
            Log.d(TAG, "isFastDoubleClick to too fast. \r\n");
            return true;
        }
        lastClickTime = nowTime;
        return false;
    }
}
