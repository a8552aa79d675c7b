/*
 * Models a USB headset whose connect state drives audio processing and an HID control channel.
 * Setting connectState to 12 turns on the settings' audio effect, which starts AudioHelper with
 * the current profile. It then opens EssCommunicator for the attached UsbDevice and records
 * success or failure on the matching PeripheralContent entry. Any other state turns the effect off
 * and releases the communicator. The nested Settings loads per-address shared preferences when it
 * is built, and save writes the same keys back together with the noise cancelling features.
 */
package com.teltario.armourycrate.headsetlib.device

import android.content.SharedPreferences
import android.hardware.usb.UsbDevice

import com.teltario.armourycrate.headsetlib.helper.SettingsHelper
import com.teltario.armourycrate.headsetlib.helper.android.AudioHelper
import com.teltario.armourycrate.headsetlib.helper.connection.UsbHelper
import com.teltario.armourycrate.headsetlib.helper.hid.EssCommunicator
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent
import com.teltario.armourycrate.headsetlib.utils.ControlTunnelState
import com.teltario.armourycrate.headsetlib.utils.DEBUG
import com.teltario.armourycrate.headsetlib.utils.DeviceModel
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.DeviceSettings
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.AudioProfiles
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.ValidNoiseCancellingModeProfiles
import com.teltario.armourycrate.headsetlib.utils.asus.R75H2HeadsetFeatures

class Headset_R75H2(address: String, name: String, model: DeviceModel, device: UsbDevice? = null) :
    UsbBase(address, name, model, device) {
    override var settings: DeviceSettings = Settings(address, model)
    override var controlTunnelState: ControlTunnelState = ControlTunnelState.CONNECTED

    /**
     * Starts at 10. An unchanged value returns before any side effect, and the field is assigned
     * last, so repeated writes of one state neither restart nor release anything.
     */
    override var connectState: Int = 10
        set(value) {
            if (field == value) {
                return
            }
            if (value == 12) {
                // Set before the device check, so audio processing starts even when no UsbDevice
                // was supplied.
                settings.audioEffect = true
                device?.let {

                    // Generate an unique ID of device by combining VID and PID.
                    var uniqueDeviceID: String = it.vendorId.toString() + it.productId.toString()
                    // Request permission to access the device.
                    UsbHelper.requestPermission(it)


                    EssCommunicator.initialize(it)
                    // The Boolean result picks CONNECTED or FAILED for the ITEM_MAP entry keyed by
                    // the vendor ID followed by the product ID as decimal text; for example, 1234
                    // and 56 give "123456". With no entry for that key, the result is not
                    // recorded.
                    if (EssCommunicator.start()) {
                        PeripheralContent.ITEM_MAP.get(uniqueDeviceID)?.controlTunnelState = ControlTunnelState.CONNECTED
                    } else {
                        PeripheralContent.ITEM_MAP.get(uniqueDeviceID)?.controlTunnelState = ControlTunnelState.FAILED
                    }
                }
            } else {
                settings.audioEffect = false
                EssCommunicator.release()
            }
            field = value
        }


    val LOG_METHODS_TEST: Boolean = DEBUG.Headset.R75_TEST
    val LOG_METHODS_CONNECTION = DEBUG.Headset.CONNECTION

    val TAG: String = "Headset_R75H2"

    class Settings(address: String, model: DeviceModel) : DeviceSettings(address, model) {

        /**
         * A plain field, so the assignment in load does not reach AudioHelper by itself; the
         * profile is applied when audioEffect turns on.
         */
        override var audioProfile_2: AudioProfiles = AudioProfiles.FLAT
        /**
         * Turning it on starts AudioHelper and applies audioProfile_2 with its audioProfileMap
         * entry, which must exist or the !! throws. Turning it off stops AudioHelper.
         */
        override var audioEffect: Boolean = false
            set(value) {
                if(field == value) {
                    return
                }
                if (value) {
                    AudioHelper.start(model)
                    AudioHelper.setAudioProfile(model,audioProfile_2,audioProfileMap[audioProfile_2]!!)
                } else {
                    if(!value) {
                        AudioHelper.stop(model)
                    }
                }
                field = value
            }

        var features: R75H2HeadsetFeatures = R75H2HeadsetFeatures()

        val LOG_METHODS_EQ: Boolean = DEBUG.Headset.SET_R75_EQ

        val TAG: String = "Headset_R75H2 Settings"

        init {
            // init follows the property declarations, so audioEffect, features and TAG are already
            // set when load uses them.
            this.load()
        }

        override fun load() {
            Logger.log(DEBUG.LOG_METHOD, TAG, "load", "shared preference")

            // Reset the profiles to the defaults before reading stored values.
            for (entry in audioProfileMap) {
                // Every key here must also exist in AsusAudio's defaults, or the !! throws.
                audioProfileMap[entry.key] = AsusAudio.getAudioProfileMap()[entry.key]?.copy()!!
            }
            for (entry in eqProfileMap) {
                eqProfileMap[entry.key] = AsusAudio.equalizerProfileMap[entry.key]?.clone()!!
            }

            val dev = SettingsHelper.getDevStorage(address) ?: return

            version = dev.getInt("version", 0)
            // An absent "version" reads as 0, so a device that was never saved keeps the defaults;
            // save is what writes VERSION.
            if (version > 0) {
                audioVolume = dev.getInt("audio_volume", 5)
                // A stored ID that fromUniqueID does not recognise makes the !! throw; an absent
                // key asks for ID 0.
                audioProfile_2 = AudioProfiles.fromUniqueID(dev.getInt("audio_profile", 0))!!
                loadEqProfileMap(dev);
                loadAudioProfileMap(dev);
                loadChannelDirectionMap(dev);
                audioProfileMap.forEach {
                    it.value.equalizer_map = eqProfileMap
                }
                // Read after the maps are loaded and linked, so a stored true hands AudioHelper
                // the loaded profile; an absent key defaults to on.
                audioEffect = dev.getBoolean("audio_effect", true)

                loadHeadsetFeatures(dev)
            } else {
                audioProfileMap.forEach {
                    it.value.equalizer_map = eqProfileMap
                }
            }
        }

        /**
         * Writes the keys that load reads, each through its own editor and apply; the "version"
         * entry is what sends a later load into the stored branch.
         */
        override fun save() {
            val dev = SettingsHelper.getDevStorage(address) ?: return

            dev.edit().putBoolean("audio_effect", audioEffect).apply()
            dev.edit().putInt("audio_volume", audioVolume).apply()
            dev.edit().putInt("audio_profile", audioProfile_2.uniqueID).apply()
            saveEqProfileMap(dev);
            saveAudioProfileMap(dev);
            saveChannelDirectionMap(dev);
            dev.edit().putInt("version", VERSION).apply()
            saveHeadsetFeatures(dev)

            Logger.log(DEBUG.LOG_METHOD, TAG, "save", "shared preference")
        }

        private fun loadHeadsetFeatures(dev: SharedPreferences) {
            // Missing keys give noise cancelling off and mode ID 0.
            features.isNoiseCancellingOn = dev.getBoolean("headset_features" + "/is_noise_cancelling", false)
            features.noiseCancellingModeProfiles = ValidNoiseCancellingModeProfiles.fromUniqueID(dev.getInt("headset_features" + "/noise_cancelling_mode", 0))
        }

        private fun saveHeadsetFeatures(dev: SharedPreferences) {
            val edit: SharedPreferences.Editor = dev.edit()
            edit.putBoolean("headset_features" + "/is_noise_cancelling", features.isNoiseCancellingOn).apply()
            edit.putInt("headset_features" + "/noise_cancelling_mode", features.noiseCancellingModeProfiles.uniqueID).apply()
        }
    }

}
