/*
 * Declares a USB device variant with no persisted settings: load and save do nothing, and
 * audioEffect is a plain field. The tunnel and connection states start as CONNECTED and 12, and
 * their setters have no side effects.
 */
package com.teltario.armourycrate.headsetlib.device

import android.hardware.usb.UsbDevice

import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.headsetlib.utils.ControlTunnelState
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.DeviceSettings

class UsbRDC(
    address: String,
    name: String,
    model: DeviceModel,
    device: UsbDevice? = null
) : UsbBase(address, name, model, device) {
    companion object {
        const val LOG_METHODS = true
        const val TAG = "Usb_RDC"
    }
    /**
     * Plain mutable strings, both empty until assigned.
     */
    var packages: String = ""
    var activity: String = ""


    override var settings: DeviceSettings = Settings(address, model)

    class Settings(address: String, model: DeviceModel) : DeviceSettings(address, model) {
        override var audioProfile_2: AsusAudio.AudioProfiles = AsusAudio.AudioProfiles.FLAT

        override var audioEffect: Boolean = false

        override fun load() {
        }

        override fun save() {
        }
    }

    override var controlTunnelState: ControlTunnelState = ControlTunnelState.CONNECTED
    /**
     * Unlike UsbR55ES, changing this value does not touch settings.audioEffect.
     */
    override var connectState: Int = 12

}
