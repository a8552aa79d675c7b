/*
 * Represents a Bluetooth headset whose control tunnel is marked BYPASS and whose Settings keep the
 * audio profile and effect in step with AudioHelper. Settings loads per-address shared preferences
 * during construction, after resetting the profile and equalizer maps to defaults, and save writes
 * the same keys back. Here audioProfile_2 sends every change to AudioHelper at once.
 */
package com.teltario.armourycrate.headsetlib.device

import android.bluetooth.BluetoothDevice

import com.teltario.armourycrate.headsetlib.helper.SettingsHelper
import com.teltario.armourycrate.headsetlib.helper.android.AudioHelper
import com.teltario.armourycrate.headsetlib.utils.ControlTunnelState
import com.teltario.armourycrate.headsetlib.utils.DEBUG
import com.teltario.armourycrate.headsetlib.utils.DeviceModel
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.DeviceSettings
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.AudioProfiles

class Headset_RGO(address: String, name: String, model: DeviceModel, alias: String,device: BluetoothDevice? = null) :
    HeadsetBase(address, name, model, alias,device) {
    override var settings: DeviceSettings = Settings(address, model)

    override var controlTunnelState: ControlTunnelState = ControlTunnelState.BYPASS

    class Settings(address: String, model: DeviceModel) : DeviceSettings(address, model) {

        /**
         * Turning it on starts AudioHelper and applies the current profile with its
         * audioProfileMap entry; turning it off stops AudioHelper; an unchanged value returns
         * without calls.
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

        // Changing the profile applies it to the audio helper right away.
        private var _audioProfile: AudioProfiles = AudioProfiles.FLAT
        /**
         * Backed by _audioProfile. An unchanged value returns early. Any change, including the
         * assignment in load, calls setAudioProfile with that profile's current audioProfileMap
         * entry, which must exist or the !! throws.
         */
        override var audioProfile_2: AudioProfiles
            get() {
                return _audioProfile
            }
            set(value) {
                if (_audioProfile == value) {
                    return
                }
                _audioProfile = value
                AudioHelper.setAudioProfile(model,_audioProfile,audioProfileMap[_audioProfile]!!)
            }


        private val TAG: String = "Headset_RGO Settings"

        init {
            // init follows the property declarations, so _audioProfile and TAG are set before load
            // assigns through the setters.
            this.load()
        }

        override fun load() {
            Logger.log(DEBUG.LOG_METHOD, TAG, "load", "shared preference")

            // Reset the profiles to the defaults before reading stored values.
            for (entry in audioProfileMap) {
                // Each key must also be present in AsusAudio's defaults, or the !! throws.
                audioProfileMap[entry.key] = AsusAudio.getAudioProfileMap()[entry.key]?.copy()!!
            }
            for (entry in eqProfileMap) {
                eqProfileMap[entry.key] = AsusAudio.equalizerProfileMap[entry.key]?.clone()!!
            }

            val dev = SettingsHelper.getDevStorage(address) ?: return

            version = dev.getInt("version", 0)
            // An absent "version" reads as 0 and leaves the defaults in place; save writes
            // VERSION, so a saved device takes this branch.
            if (version > 0) {
                audioVolume = dev.getInt("audio_volume", 5)
                // An unrecognised stored ID makes the !! throw.
                audioProfile_2 = AudioProfiles.fromUniqueID(dev.getInt("audio_profile", 0))!!
                loadEqProfileMap(dev);
                loadAudioProfileMap(dev);
                loadChannelDirectionMap(dev);
                audioProfileMap.forEach {
                    it.value.equalizer_map = eqProfileMap
                }
                // Comes after the maps are loaded, so a stored true gives AudioHelper the loaded
                // profile entry.
                audioEffect = dev.getBoolean("audio_effect", true)
            } else {
                audioProfileMap.forEach {
                    it.value.equalizer_map = eqProfileMap
                }
            }
        }

        /**
         * Writes the keys that load reads; no headset features are stored for this model.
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

            Logger.log(DEBUG.LOG_METHOD, TAG, "save", "shared preference")
        }
    }
}
