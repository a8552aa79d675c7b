/*
 * Keeps one app-wide list of headset devices fed by three device providers. start stops any
 * earlier run, then creates each provider, starts it and subscribes the up and down handlers,
 * which add or drop entries by address under a lock. refresh asks every provider to scan and
 * reports whether the list changed. devices is Compose snapshot state, so UI reading it recomposes
 * on change.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.manager

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.IDeviceProvider
import com.teltario.armourycrate.asusheadsetlibrary_core.device.provider.DeviceProvider3Rd
import com.teltario.armourycrate.asusheadsetlibrary_core.device.provider.DeviceProviderB301
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.BluetoothAudioHelper
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.DeviceListActivity
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.B301Activity
import com.teltario.armourycrate.headsetlib.ui.peripheral.DeviceProviderLegacy

class DeviceManager private constructor() {

    private val TAG = DeviceManager::class.simpleName.toString()

    /**
     * True only once every provider has started and registered without throwing; stop clears it.
     */
    var isStart = false
        private set

    private val deviceProviders: MutableList<IDeviceProvider> = mutableListOf()
    private val devicesList = mutableStateListOf<DeviceBase>()
    /**
     * Returns the same snapshot list as a read-only view.
     */
    val devices: List<DeviceBase> get() = devicesList

    /**
     * Set by either handler when the list changes; refresh clears it before scanning and returns
     * it.
     */
    private var newDeviceFound: Boolean = false

    companion object {
        val instance: DeviceManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceManager()
        }
    }

    fun start(context: Context) {
        Logger.log(true, TAG, "")

        // Stopping first keeps a second start from piling up duplicate providers and
        // registrations.
        stop(context)
        if (BluetoothAudioHelper.checkPermission(context)) {
            try {
                DeviceProviderLegacy.deviceListActivity =
                    DeviceListActivity::class.java

                deviceProviders.add(DeviceProviderB301(B301Activity::class.java.name))
                deviceProviders.add(DeviceProvider3Rd())
                deviceProviders.add(DeviceProviderLegacy())

                deviceProviders.forEach {
                    it.start(context)
                    it.registerDeviceUpEvent(::deviceUpHandler)
                    it.registerDeviceDownEvent(::deviceDownHandler)
                }
                // If a provider throws, the exception is swallowed, isStart stays false, and
                // providers already added stay in the list until the next stop.
                isStart = true
            } catch (e: Exception) {
            }
        }
    }

    fun stop(context: Context) {
        if (deviceProviders.isNotEmpty()) {
            Logger.log(true, TAG, "")
        }
        isStart = false
        for (provider in deviceProviders) {
            try {
                provider.stop(context)
                provider.unregisterDeviceUpEvent()
                provider.unregisterDeviceDownEvent()
            } catch (e: Exception) {
            }
        }
        deviceProviders.clear()
    }

    internal fun deviceUpHandler(address: String, device: DeviceBase) {
        synchronized(this) {
            // A repeated up event for a listed address is ignored, so the first DeviceBase seen
            // for that address is kept.
            if (devicesList.all { it.address != address }) {
                devicesList.add(device)
                newDeviceFound = true
            }
        }
    }

    internal fun deviceDownHandler(address: String, device: DeviceBase) {
        synchronized(this) {
            // removeIf returns false for an unknown address, so the flag is not set.
            if (devicesList.removeIf { it.address == address }) {
                newDeviceFound = true
            }
        }
    }

    /**
     * synchronized is reentrant, so handlers called on this thread during a scan still run.
     * Handlers on other threads wait for the lock, so the result reflects only changes made on
     * this thread during the scan.
     */
    fun refresh(context: Context) = synchronized(this) {
        try {
            newDeviceFound = false
            deviceProviders.forEach { it.scan(context) }
        } catch (e: Exception) {
            Logger.logE(true, TAG, "error: $e")
        }
        newDeviceFound
    }
}
