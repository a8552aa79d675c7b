/*
 * Simulates battery levels by changing a device's left, right and case battery values by one on
 * each timer tick. While the shared flag is true, all three go down until none is above -10. The
 * flag then turns false and all three go up until each reaches 110, when the flag turns true
 * again. The caller owns the Ref.BooleanRef flag, so the direction carries over between runs.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.provider

import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBase

import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.internal.Ref

class BatteryTask(private val device: DeviceBase?, private val timer: Timer, private val isDecrease: Ref.BooleanRef) : TimerTask() {
        override fun run() {
            val batteryLeft: Int? = device?.settings?.batteryLeft
            val batteryRight: Int? = device?.settings?.batteryRight
            val batteryCase: Int? = device?.settings?.batteryCase
            // Cancelling only stops future runs, so this run still goes on to adjust the values
            // below.
            if(device?.audioTunnelStatus?.value == AudioTunnelStatus.DISCONNECTED) {
                timer.cancel()
            }

            if (isDecrease.element && batteryLeft != null && batteryRight != null && batteryCase != null) {
                // Decreasing goes on while any one value is above -10; e.g. left -10, right -9,
                // case -10 still lowers all three.
                if (batteryLeft > -10 || batteryRight > -10 || batteryCase > -10) {
                    device?.settings?.batteryLeft = batteryLeft - 1
                    device?.settings?.batteryRight = batteryRight - 1
                    device?.settings?.batteryCase = batteryCase - 1
                    return
                }
            }
            isDecrease.element = false
            // If any value is missing, or all three have reached 110, the direction flips back to
            // decrease and this tick changes nothing.
            if (batteryLeft == null || batteryRight == null || batteryCase == null
                || (batteryLeft >= 110 && batteryRight >= 110 && batteryCase >= 110)) {
                isDecrease.element = true
                return
            }
            device?.settings?.batteryLeft = batteryLeft + 1
            device?.settings?.batteryRight = batteryRight + 1
            device?.settings?.batteryCase = batteryCase + 1
        }
    }
