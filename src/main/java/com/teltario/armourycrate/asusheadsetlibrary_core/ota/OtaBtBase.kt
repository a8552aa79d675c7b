/*
 * Base for updating one Bluetooth device's firmware from a bin file path, reporting through the
 * listener given at construction; each operation returns an Int.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.ota

import android.bluetooth.BluetoothDevice
import android.content.Context

/**
 * OTA 基础类
 */
abstract class OtaBtBase(
    val device: BluetoothDevice,
    val listener: IOtaListener
) {
    /**
     * 开始OTA
     * @param batteryThresholds 充电门槛
     */
    abstract fun otaExecute(context: Context, binFile: String, batteryThresholds: Int? = null): Int

    abstract fun checkOtaResult(): Int

    abstract fun otaCommit(): Int

    /**
     * 重启设备
     */
    abstract fun otaRestartDevice(): Int
}
