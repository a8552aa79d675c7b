/*
 * Describes a device with no control channel of its own: both tunnel methods do nothing, settings
 * stays null and isRunningOta starts false. Both tunnel statuses default to DISCONNECTED as
 * Compose MutableState, so observers only see changes written from outside this class. The other
 * identity fields go straight through to DeviceBase.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device.model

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

class Device3rd(
    address: String,
    name: String,
    deviceModel: DeviceModel,
    deviceType: DeviceType,
    formatType: FormatType,
    packageName: String,
    activityName: String,
    override var audioTunnelStatus: MutableState<AudioTunnelStatus>     = mutableStateOf(AudioTunnelStatus.DISCONNECTED),
    override var controlTunnelStatus: MutableState<ControlTunnelStatus> = mutableStateOf(ControlTunnelStatus.DISCONNECTED),
) : DeviceBase(address, name, deviceModel, deviceType, formatType, packageName, activityName) {

    override var isRunningOta = false

    override var settings: DeviceSettingsBase? = null

    /**
     * Does nothing, so controlTunnelStatus keeps whatever value it already holds.
     */
    override fun connectControlTunnel(context: Context) {}

    override fun disconnectControlTunnel(context: Context) {}
}
