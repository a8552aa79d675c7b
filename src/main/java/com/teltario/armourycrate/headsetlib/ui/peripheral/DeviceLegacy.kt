/*
 * Wraps a device found by the peripheral layer as a core DeviceBase. Its tunnel statuses are
 * Compose MutableState holders, so UI observing them recomposes when they change, and both default
 * to DISCONNECTED. DeviceProviderLegacy creates it with audio CONNECTED and sets audio to
 * DISCONNECTED when the device vanishes. settings starts null and isRunningOta starts false.
 */
package com.teltario.armourycrate.headsetlib.ui.peripheral

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.ControlTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.qualcomm.qti.gaiaclient.core.FormatType

class DeviceLegacy(
    address: String,
    name: String,
    deviceModel: DeviceModel,
    deviceType: DeviceType,
    formatType: FormatType,
    packageName: String,
    activityName: String,
    override var audioTunnelStatus : MutableState<AudioTunnelStatus> = mutableStateOf(AudioTunnelStatus.DISCONNECTED),
    override var controlTunnelStatus : MutableState<ControlTunnelStatus> = mutableStateOf(ControlTunnelStatus.DISCONNECTED)
) : DeviceBase(address, name, deviceModel, deviceType, FormatType.V1_BLUETOOTH, packageName, activityName) {
    override var isRunningOta : Boolean = false

    override fun connectControlTunnel(context: Context) {

    }

    override fun disconnectControlTunnel(context: Context) {

    }
    override var settings: DeviceSettingsBase? = null
}
