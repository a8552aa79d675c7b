/*
 * Checks whether the headset and phone batteries are charged enough to proceed. A headset side
 * below 30 gives LOW_BT_BATTERY, which takes precedence over a phone level below 30.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.util.helper

import android.content.Context
import android.os.BatteryManager

import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger

object PhoneBatterHelper {
    private val TAG = this::class.simpleName.toString()

    fun checkBattery(context: Context,
                     headsetLeftBattery: Int,
                     headsetRightBattery: Int)
    : BatteryStatus {
        var phoneBattery = getBatteryLevel(context)
        var level = BatteryStatus.GOOD_BATTERY

        // Example: left 25, right 80, phone 10 gives LOW_BT_BATTERY. Left 40, right 80, phone 10
        // gives LOW_PHONE_BATTERY.
        if (headsetLeftBattery < 30 || headsetRightBattery < 30) {
            level = BatteryStatus.LOW_BT_BATTERY
        }
        else if (phoneBattery < 30) {
            level = BatteryStatus.LOW_PHONE_BATTERY
        }

        return level
    }

    /**
     * Reads the capacity percentage from BatteryManager. On an exception it returns 0, which
     * checkBattery treats as a low phone battery.
     */
    private fun getBatteryLevel(context: Context): Int {
        try {
            return (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
                .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        }
        catch (e: Exception) {
            Logger.logE(true, TAG, "Failed to get phone batter: $e")
        }

        return 0
    }
}
