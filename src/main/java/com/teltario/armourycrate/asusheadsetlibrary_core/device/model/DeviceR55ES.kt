/*
 * Binds an R55ES Bluetooth headset to its own settings object and a CommunicatorR55ES control
 * channel. It fixes the model, the OTA model name and the bin extension passed to
 * DeviceBluetoothBase. Connecting the control tunnel starts the communicator with this device only
 * when needed, then opens the link with a shared listener. Disconnecting closes the link, then
 * stops the communicator. The listener only logs, except that a HAS_ANOTHER_DEVICE error sets
 * controlTunnelStatus back to DISCONNECTED.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device.model

import android.bluetooth.BluetoothDevice
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.CommunicatorBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.ControlTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBluetoothBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.device.communicator.CommunicatorR55ES
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.OtaState
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.qualcomm.qti.gaiaclient.core.FormatType
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class DeviceR55ES (
    address: String,
    name: String,
    deviceType: DeviceType,
    formatType: FormatType = FormatType.V1_BLUETOOTH,
    packageName: String,
    activityName: String,
    device: BluetoothDevice,
    override var audioTunnelStatus: MutableState<AudioTunnelStatus> = mutableStateOf(AudioTunnelStatus.DISCONNECTED),
    override var controlTunnelStatus: MutableState<ControlTunnelStatus> = mutableStateOf(ControlTunnelStatus.DISCONNECTED)
) : DeviceBluetoothBase(
    address,
    name,
    deviceModel = DeviceModel.R55ES,
    deviceType = deviceType,
    formatType = formatType,
    packageName, activityName,
    otaModelName= "R55ES",
    otaBinExtension="bin",
    device=device
){

    override var isRunningOta = false

    override var otaProgress = 0

    override var otaState: OtaState? = null

    private val TAG = DeviceR55ES::class.simpleName.toString()

    /**
     * Created eagerly with the same address and deviceType, so settings is non-null from
     * construction.
     */
    override var settings: DeviceSettingsBase? = DeviceSettingsR55ES(address, deviceType)

    override var otaHint = ""
    override var otaErrCode = ""

    override fun onStateChanged(state: OtaState, value: Int?) {
        TODO("Not yet implemented")
    }

    override fun onProgressChanged(progress: Int) {
        TODO("Not yet implemented")
    }

    override fun onMessageChanged(msg: String) {
        TODO("Not yet implemented")
    }

    /**
     * One communicator per device instance, shared by both tunnel methods and never replaced.
     */
    private val communicator: CommunicatorBase = CommunicatorR55ES()

    /**
     * Kept in a field so the same listener instance is handed to every connect call.
     */
    private val requestListener = object : RequestListener<Void?, Void?, BluetoothStatus> {
        override fun onProgress(progress: Void?) {
            Logger.log(true, TAG, "")
        }

        override fun onComplete(result: Void?) {
            Logger.log(true, TAG, "address=$address")
        }

        override fun onError(status: BluetoothStatus) {
            Logger.log(true, TAG, "address=$address status=$status")
            // Writing the Compose state value notifies its observers; any other error status
            // leaves the tunnel status as it was.
            if (status == BluetoothStatus.HAS_ANOTHER_DEVICE)
                controlTunnelStatus.value = ControlTunnelStatus.DISCONNECTED
        }
    }

    override fun connectControlTunnel(context: Context) {
        // Start is skipped when the communicator already reports init complete; connect is then
        // called in either case.
        if(!communicator.isInitCompleted)
            communicator.start(context, this)
        communicator.connect(context, requestListener)
    }

    override fun disconnectControlTunnel(context: Context) {
        communicator.disconnect(context)
        // Disconnect always runs first; stop follows only if init had completed, so a communicator
        // that never started is not stopped.
        if(communicator.isInitCompleted)
            communicator.stop(context)
    }
}
