/*
 * Tracks another app's devices, which arrive as broadcast intents, and exposes them to the device
 * layer as Device3rd entries. start registers a permission-guarded receiver for the device-list
 * action, and scan broadcasts a query asking that app to report its devices. The receiver then
 * adds or removes entries in an address-keyed map and fires the registered up or down handler. The
 * receiver updates the map and handlers under a lock on the provider instance, and stop must only
 * be called after start.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device.provider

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
import com.qualcomm.qti.gaiaclient.core.FormatType

// For ArmouryCrate
class DeviceProvider3Rd : IDeviceProvider {

    private val TAG = DeviceProvider3Rd::class.simpleName.toString()

    /**
     * Keyed by the "address" extra; it holds only devices whose last broadcast had status CONNECT,
     * since any other status removes the entry.
     */
    private var devices = mutableMapOf<String, DeviceBase>()

    /**
     * Each slot holds at most one handler; registering again replaces the previous one, and while
     * it is null the event is dropped.
     */
    private var deviceUpEvent: ((String, DeviceBase) -> Unit)? = null
    private var deviceDownEvent: ((String, DeviceBase) -> Unit)? = null

    override fun start(context: Context) {
        Logger.log(true, TAG, "")
        // The overload with flags exists from API 33; RECEIVER_EXPORTED lets broadcasts from other
        // apps reach the receiver, provided the sender holds the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                thirdPartyReceiver,
                IntentFilter(INTENT_DEVICE_LIST),
                PERMISSION_DEVICE_LIST,
                null,
                Context.RECEIVER_EXPORTED
            )
        } else {
            context.registerReceiver(
                thirdPartyReceiver,
                IntentFilter(INTENT_DEVICE_LIST),
                PERMISSION_DEVICE_LIST,
                null
            )
        }
    }

    override fun stop(context: Context) {
        Logger.log(true, TAG, "")
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so stop
        // must follow a matching start with the same context.
        context.unregisterReceiver(thirdPartyReceiver)
    }

    override fun registerDeviceUpEvent(deviceUpHandler: (String, DeviceBase) -> Unit) {
        deviceUpEvent = deviceUpHandler
    }

    override fun registerDeviceDownEvent(deviceDownHandler: (String, DeviceBase) -> Unit) {
        deviceDownEvent = deviceDownHandler
    }

    override fun unregisterDeviceUpEvent() {
        deviceUpEvent = null
    }

    override fun unregisterDeviceDownEvent() {
        deviceDownEvent = null
    }

    override fun scan(context: Context) {
        val sendIntent = Intent()
        sendIntent.setAction(ACTION_DEVICE_QUERY)
        // Restricts delivery to one package; replies arrive later and asynchronously through the
        // receiver, not as a result of this call.
        sendIntent.setPackage("com.teltario.rog.roggamingcenter3")
        sendIntent.putExtra("package", "com.teltario.rog.roggamingcenter3")
        context.sendBroadcast(sendIntent)
    }

    override fun getAllDevices(): Collection<DeviceBase> {
        // Returns the map's live values view, so it reflects later additions and removals.
        return devices.values
    }

    override fun checkPermission(context: Context): Boolean {
        return true
    }

    private val thirdPartyReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Locks on the provider rather than the receiver, since a plain this inside the object
            // would refer to the receiver.
            synchronized(this@DeviceProvider3Rd) {
                val address = intent.getStringExtra("address")
                val name = intent.getStringExtra("name")
                // A missing status becomes -1, which is not CONNECT, so a broadcast without it is
                // handled as a disconnect.
                val status = intent.getIntExtra("status", -1)
                Logger.log(true, TAG, "address=$address, name=$name, status=$status")
                if (address == null) {
                    return
                }
                if (status == CONNECT) {
                    // A repeat CONNECT for a known address only sets the status again; for
                    // example, two CONNECT broadcasts for one address produce a single up event.
                    val device = devices[address]
                    if (device != null) {
                        device.audioTunnelStatus.value = AudioTunnelStatus.CONNECTED
                    } else {
                        // Missing name, package or activity extras become empty strings; every new
                        // entry gets model RDC, type CONTROL and V1 Bluetooth format, whatever the
                        // broadcast says.
                        val newDevice = Device3rd(
                            address,
                            name ?: "",
                            DeviceModel.RDC,
                            deviceType = DeviceType.CONTROL,
                            formatType = FormatType.V1_BLUETOOTH,
                            packageName = intent.getStringExtra("package") ?: "",
                            activityName = intent.getStringExtra("activity") ?: "",
                            audioTunnelStatus = mutableStateOf(AudioTunnelStatus.CONNECTED)
                        )
                        devices[address] = newDevice
                        deviceUpEvent?.invoke(newDevice.address, newDevice)
                    }
                } else {
                    // The entry is removed before notifying, so the handler already finds it gone
                    // from getAllDevices; an unknown address fires no event.
                    val device = devices.remove(address)
                    if (device != null) {
                        device.audioTunnelStatus.value = AudioTunnelStatus.DISCONNECTED
                        deviceDownEvent?.invoke(device.address, device)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Only this status value counts as connected; any other value, including the -1 default,
         * means disconnected.
         */
        const val CONNECT = 1
        const val INTENT_DEVICE_LIST = "com.teltario.armourycrate.devicelist"
        const val ACTION_DEVICE_QUERY = "com.teltario.armourycrate.devicequery"
        // Signature-level (manifest): only apps signed as this one may send the device list.
        const val PERMISSION_DEVICE_LIST = "com.teltario.armourycrate.permission.DEVICE_LIST"
    }
}
