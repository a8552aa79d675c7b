/*
 * Models a headset with no tunnel handling: controlTunnelState starts as BYPASS and has no setter.
 * Its Settings resets maps to AsusAudio defaults and overlays stored values. Unlike the R55ES
 * settings, assigning audioProfile_2 applies the profile at once, and load and save call no
 * feature methods.
 */
package com.teltario.armourycrate.headsetlib.device

import android.bluetooth.BluetoothDevice
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.teltario.armourycrate.headsetlib.helper.android.AudioHelper
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import com.teltario.armourycrate.headsetlib.utils.ControlTunnelState
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.DeviceSettings

class HeadsetRGO(
    address: String,
    name: String,
    model: DeviceModel,
    alias: String,
    device: BluetoothDevice? = null
) : HeadsetBase(address, name, model, alias, device) {

    override var settings: DeviceSettings = Settings(address, model)

    /**
     * A plain property, so assignments store the value without touching any SDK helper.
     */
    override var controlTunnelState: ControlTunnelState = ControlTunnelState.BYPASS

    class Settings(
        address: String,
        model: DeviceModel
    ) : DeviceSettings(address, model) {

        override var audioEffect: Boolean = false
            set (value) {
                // Only a false-to-true change applies the current profile; turning the effect off
                // calls nothing.
                if (field == value) return
                when (value) {
                    true -> AudioHelper.setAudioProfile(model, audioProfile_2, audioProfileMap[audioProfile_2]!!)
                    false -> {}
                }
                field = value
            }

        override var audioProfile_2: AsusAudio.AudioProfiles = AsusAudio.AudioProfiles.FLAT
            set (value) {
                // A changed value is stored first and then applied, so the lookup uses the new
                // profile. An unchanged value applies nothing, and a profile missing from
                // audioProfileMap throws.
                if (field == value) return
                field = value

                AudioHelper.setAudioProfile(
                    model,
                    this@Settings.audioProfile_2,
                    audioProfileMap[audioProfile_2]!!
                )
            }

        /**
         * Runs after both properties above are initialised, because load() assigns them and their
         * setters read the maps.
         */
        init {
            load()
        }

        override fun load() {
            Logger.log(false, "HeadsetSettings", Settings::load.name, "shared preference")

            for (profile in audioProfileMap) {
                audioProfileMap[profile.key] = AsusAudio.getAudioProfileMap()[profile.key]?.copy()!!
            }

            for (profile in eqProfileMap) {
                // Uses the shared equalizerProfileMap defaults; a key absent there throws through
                // !!.
                eqProfileMap[profile.key] = AsusAudio.equalizerProfileMap[profile.key]?.clone()!!
            }

            AsusHeadsetService.getActiveService()?.let { service ->
                TokenHelper.getDeviceStorage(service, address)?.let { preferences ->
                    audioVolume = preferences.getInt("audio_volume", 5)
                    // Assigning audioProfile_2 here already applies the audio profile through its
                    // setter. An unknown stored id throws.
                    audioProfile_2 = AsusAudio.AudioProfiles.fromUniqueID(preferences.getInt("audio_profile", 0))!!
                    // The stored maps load after audioProfile_2 was assigned, so any profile
                    // applied by that setter used the reset default entry.
                    loadEqProfileMap(preferences)
                    loadAudioProfileMap(preferences)
                    for (profile in audioProfileMap) {
                        profile.value.equalizer_map = eqProfileMap
                    }
                    // The field is false after construction, so a stored true (the default)
                    // applies the profile with the loaded maps.
                    audioEffect = preferences.getBoolean("audio_effect", true)
                }
            }
        }

        override fun save() {
            AsusHeadsetService.getActiveService()?.let { service ->
                TokenHelper.getDeviceStorage(service, address)?.let { preferences ->
                    preferences.edit().putBoolean("audio_effect", audioEffect).apply()
                    preferences.edit().putInt("audio_volume", audioVolume).apply()
                    preferences.edit().putInt("audio_profile", audioProfile_2.uniqueID).apply()

                    saveEqProfileMap(preferences)
                    saveAudioProfileMap(preferences)

                    Logger.log(false, "HeadsetSettings", Settings::load.name, "shared preference")
                    // Applied on every save regardless of audioEffect; nothing runs without both
                    // service and storage.
                    AudioHelper.setAudioProfile(model, audioProfile_2, audioProfileMap[audioProfile_2]!!)

                }
            }
        }
    }

    companion object {
        const val LOG_METHODS = true
        const val TAG = "Headset_RGO"
    }
}
