/*
 * DeviceR55ES is a Bluetooth device model whose control tunnel is driven by a CommunicatorR55ES
 * that it owns. Connecting starts the communicator once and then asks it to connect, reporting
 * through a private request listener. Disconnecting reverses that order. The listener mostly logs,
 * but a HAS_ANOTHER_DEVICE error pushes the observable control status back to DISCONNECTED.
 * Settings are created at construction from the same address and device type, and the OTA fields
 * start empty.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.model

import android.bluetooth.BluetoothDevice
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.ControlTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBluetoothBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.OtaState
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_ui.communicator.CommunicatorR55ES
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class DeviceR55ES(
    address: String,
    name: String,
    deviceType: DeviceType,
    packageName: String,
    activityName: String,
    device: BluetoothDevice,
    override var audioTunnelStatus: MutableState<AudioTunnelStatus> = mutableStateOf(AudioTunnelStatus.DISCONNECTED),
    override var controlTunnelStatus: MutableState<ControlTunnelStatus> = mutableStateOf(ControlTunnelStatus.DISCONNECTED),
): DeviceBluetoothBase(address, name, DeviceModel.R55ES, deviceType, packageName, activityName, "R55ES", "bin", device) {
    private val TAG = DeviceR55ES::class.simpleName.toString()
    /**
     * The settings share this device's address and type.
     */
    override var settings: DeviceSettingsBase? = DeviceSettingsR55ES(address, deviceType)

    override var otaState: OtaState? = null
    override var otaProgress: Int = 0
    override var otaHint: String = ""
    override var otaErrCode: String = ""

    /**
     * Each device instance holds its own communicator, so its init state is tracked per device.
     */
    private val communicator: CommunicatorR55ES = CommunicatorR55ES()

    override fun onMessageChanged(msg: String) {
        TODO("Not yet implemented")
    }

    override fun onProgressChanged(progress: Int) {
        TODO("Not yet implemented")
    }

    override fun onStateChanged(state: OtaState, value: Int?) {
        TODO("Not yet implemented")
    }

    /**
     * start runs only while isInitCompleted is false, so repeated connects skip it. connect is
     * issued on every call.
     */
    override fun connectControlTunnel(context: Context) {
        if (!communicator.isInitCompleted) {
            communicator.start(context, this)
        }
        communicator.connect(context, requestListener)
    }

    /**
     * The connection is dropped before the communicator is stopped, and stop is skipped if init
     * never completed.
     */
    override fun disconnectControlTunnel(context: Context) {
        communicator.disconnect(context)
        if (communicator.isInitCompleted) {
            communicator.stop(context)
        }
    }

    override var isRunningOta: Boolean = false

    /**
     * This property is initialised during construction, so it is already set by the time
     * connectControlTunnel can pass it.
     */
    private val requestListener = object : RequestListener<Void?, Void?, BluetoothStatus> {
        override fun onProgress(progress: Void?) {
            Logger.log(true, TAG, "")
        }

        override fun onComplete(result: Void?) {
            Logger.log(true, TAG, "address=$address")
        }

        override fun onError(error: BluetoothStatus) {
            Logger.log(true, TAG, "address=$address status=$error")
            // Only this error resets the control status. Any other error is logged and leaves the
            // status as it was.
            if (error == BluetoothStatus.HAS_ANOTHER_DEVICE) {
                controlTunnelStatus.value = ControlTunnelStatus.DISCONNECTED
            }
        }
    }
}
