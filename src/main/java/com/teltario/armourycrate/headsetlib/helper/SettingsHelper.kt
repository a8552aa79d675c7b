/*
 * Each access looks up the running service again and caches nothing, so every caller must handle
 * null whenever no service is running.
 */
package com.teltario.armourycrate.headsetlib.helper

import android.content.SharedPreferences
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService

/**
 * The headsets' storage without a context: TokenHelper's files on the running AsusHeadsetService
 * (the system storage and one file per device address). Null while no service runs.
 */
object SettingsHelper {
    val sysStorage: SharedPreferences?
        get() = AsusHeadsetService.getActiveService()?.let { TokenHelper.getSysStorage(it) }

    fun getDevStorage(address: String): SharedPreferences? =
        AsusHeadsetService.getActiveService()?.let { TokenHelper.getDeviceStorage(it, address) }

    /**
     * When no service is running, nothing is deleted and the device's file stays in place.
     */
    fun delDevStorage(address: String) {
        AsusHeadsetService.getActiveService()?.let { TokenHelper.deleteDeviceStorage(it, address) }
    }
}
