/*
 * Tracks control devices that another app reports through broadcasts, and exposes them through
 * IDeviceProvider. start registers the receiver and scan asks the third-party package for its
 * devices. Each reply adds, updates or removes an entry in the address-keyed map and fires the up
 * or down callback. start must run before scan, or the replies are missed; stop must follow start,
 * because unregistering a receiver that was never registered throws. Each callback is a single
 * slot, so registering a handler replaces the previous one.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.compose.runtime.mutableStateOf
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.device.IDeviceProvider
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.Device3rd
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger

class DeviceProvider3rd private constructor(): IDeviceProvider {
    private val TAG = DeviceProvider3rd::class.java.simpleName

    /**
     * Keyed by device address and changed only inside the receiver, while the lock on the provider
     * is held.
     */
    private var devices = mutableMapOf<String, DeviceBase>()
    private var deviceUpEvent: ((address: String, device: DeviceBase)->Unit)? = null
    private var deviceDownEvent: ((address: String, device: DeviceBase)->Unit)? = null

    companion object {
        private const val DEVICE_LIST = "com.teltario.armourycrate.devicelist"
        private const val DEVICE_QUERY = "com.teltario.armourycrate.devicequery"
        private const val PERMISSION_DEVICE_LIST = "com.teltario.armourycrate.permission.DEVICE_LIST" // signature-level
        private const val PKG_3RD = "com.teltario.rog.roggamingcenter3"

        /**
         * The constructor is private, so this synchronized lazy value is the only instance.
         */
        val instance: DeviceProvider3rd by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { DeviceProvider3rd() }
    }

    override fun start(context: Context) {
        Logger.log(true, TAG, "")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13, a receiver for other apps' broadcasts must be marked exported; the
            // permission still limits senders to apps that hold it.
            context.registerReceiver(thirdPartyReceiver, IntentFilter(DEVICE_LIST), PERMISSION_DEVICE_LIST, null, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(thirdPartyReceiver, IntentFilter(DEVICE_LIST), PERMISSION_DEVICE_LIST, null)
        }
    }

    override fun stop(context: Context) {
        Logger.log(true, TAG, "")
        context.unregisterReceiver(thirdPartyReceiver)
    }

    override fun registerDeviceUpEvent(deviceUpHandler: (address: String, device: DeviceBase)->Unit) {
        deviceUpEvent = deviceUpHandler
    }

    override fun registerDeviceDownEvent(deviceDownHandler: (address: String, device: DeviceBase)->Unit) {
        deviceDownEvent = deviceDownHandler
    }

    override fun unregisterDeviceUpEvent() {
        deviceUpEvent = null
    }

    override fun unregisterDeviceDownEvent() {
        deviceDownEvent = null
    }

    override fun scan(context: Context) {
        context.sendBroadcast(
            Intent(DEVICE_QUERY).apply {
                // Setting the package makes the query explicit, so only that one app receives it.
                setPackage(PKG_3RD)
                putExtra("package", PKG_3RD)
            }
        )
    }

    override fun getAllDevices(): Collection<DeviceBase> {
        // Returns a view of the map's values, so it shows later adds and removals rather than a
        // snapshot.
        return devices.values
    }

    private val thirdPartyReceiver = object : BroadcastReceiver() {
        // Locks on the provider instance, so map changes and callback calls from one broadcast do
        // not interleave with another.
        override fun onReceive(context: Context, intent: Intent) = synchronized(this@DeviceProvider3rd) {
            val address = intent.getStringExtra("address")
            val name = intent.getStringExtra("name")
            // A missing status becomes -1, and any value other than 1 takes the removal branch;
            // for example, status 0 or no status both remove the device.
            val status = intent.getIntExtra("status", -1)
            Logger.log(true, TAG, "address=$address, name=$name, status=$status")
            // Intents without an address are only logged.
            if (address != null) {
                if (status == 1) {
                    val device = devices[address]
                    // A repeated status 1 for a known address only sets the status back to
                    // CONNECTED and does not fire the up event again.
                    if (device != null) { // 更新連線狀態 (RDC控制線已上線)
                        with (device) { audioTunnelStatus.value = AudioTunnelStatus.CONNECTED }
                    } else { // 將第三方裝置加到裝置清單
                        // Missing name, package or activity extras default to empty strings.
                        val newDevice = Device3rd(
                            address = address,
                            name = name ?: "",
                            deviceModel = DeviceModel.RDC,
                            type = DeviceType.CONTROL,
                            packageName = intent.getStringExtra("package") ?: "",
                            activityName = intent.getStringExtra("activity") ?: "",
                            audioTunnelStatus = mutableStateOf(AudioTunnelStatus.CONNECTED)
                        )
                        devices[address] = newDevice
                        deviceUpEvent?.invoke(newDevice.address, newDevice)
                    }
                } else { // 將第三方裝置從裝置清單移除
                    // remove returns null for an unknown address, so the down event fires only for
                    // devices that were added earlier.
                    val device = devices.remove(address)
                    if (device != null) { // 更新連線狀態 (RDC控制線已下線)
                        with (device) {
                            audioTunnelStatus.value = AudioTunnelStatus.DISCONNECTED
                            deviceDownEvent?.invoke(device.address, device)
                        }
                    }
                }
            }
        }
    }
}
