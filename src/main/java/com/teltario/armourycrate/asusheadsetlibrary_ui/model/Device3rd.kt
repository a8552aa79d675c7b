/*
 * Device3rd is a device entry that carries only the shared identity fields plus two observable
 * tunnel statuses, with no settings object. Its control-tunnel connect and disconnect calls return
 * without doing anything, so the statuses change only when other code writes to them. Its OTA flag
 * starts false.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.model

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.ControlTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType

class Device3rd(
    address: String,
    name: String,
    deviceModel: DeviceModel,
    deviceType: DeviceType,
    packageName: String,
    activityName: String,
    override var audioTunnelStatus: MutableState<AudioTunnelStatus> = mutableStateOf(AudioTunnelStatus.DISCONNECTED),
    override var controlTunnelStatus: MutableState<ControlTunnelStatus> = mutableStateOf(ControlTunnelStatus.DISCONNECTED)
): DeviceBase(address, name, deviceModel, deviceType, packageName, activityName) {
    /**
     * Null here means the device has no settings object, so callers must null-check before use.
     */
    override var settings: DeviceSettingsBase? = null

    override fun connectControlTunnel(context: Context) {
    }

    override fun disconnectControlTunnel(context: Context) {
    }

    override var isRunningOta: Boolean = false
}
