/*
 * Headset_R ties a Headset to a Settings object whose setters drive AudioHelper. load() first
 * rebuilds the profile and equalizer maps from fresh copies of the AsusAudio defaults, then
 * overlays stored values when an earlier save() has left a version. It then points every profile's
 * equalizer_map at the shared eqProfileMap and restores audioEffect. save() writes the scalar
 * values, then the maps, and writes the version last.
 */
package com.teltario.armourycrate.headsetlib.helper

import android.bluetooth.BluetoothDevice
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio

class Headset_R(address: String, name: String, product: String, device: BluetoothDevice?=null) :
    Headset(address, name, product, device) {

    override lateinit var settings: HeadsetSettings

    override var sppConnState: Int? = null

    init {
        // Assigned here, so settings is ready before any other method of this object can use it.
        settings = Settings(address)
    }

    class Settings(address: String) : HeadsetSettings(address) {

        override var audioEffect: Boolean = false
            set(value) {
                // Setting the current value again does nothing, so AudioHelper is not restarted.
                if (field == value) return
                if (value)
                {
                    AudioHelper.start()
                    // Runs after start() so that the active profile's settings are pushed to a
                    // running AudioHelper.
                    AudioHelper.setAudioProfile(audioProfile, audioProfileMap[audioProfile]!!)
                }
                else
                {
                    AudioHelper.stop()
                }
                field = value
            }

        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("getAudioProfile_2")
        override var audioProfile: AsusAudio.AudioProfiles = AsusAudio.AudioProfiles.FLAT
            set(value) {
                if (field == value) return
                field = value
                // The field is updated before the push, and AudioHelper is told of the change
                // whether audioEffect is on or off.
                AudioHelper.setAudioProfile(value, audioProfileMap[value]!!)
            }

        init {
            // This second load runs after this class's property initializers; those initializers
            // overwrite any values the base constructor's load() gave audioEffect and
            // audioProfile.
            load()
        }

        override fun load() {
            for (entry in audioProfileMap.entries) {
                // Fresh copies here stop the in-place writes of loadAudioProfileMap from changing
                // the objects returned by AsusAudio.
                audioProfileMap[entry.key] = AsusAudio.getAudioProfileMap()[entry.key]?.let { AudioProfileSettings.from(it) }!!
            }
            for (entry in eqProfileMap.entries) {
                // clone() gives each curve its own array before loadEqProfileMap overwrites the
                // bands.
                eqProfileMap[entry.key] = AsusAudio.equalizerProfileMap[entry.key]?.clone()!!
            }


            // With no storage this returns with the defaults in place, before any profile's
            // equalizer_map has been set.
            val storage = SettingsHelper.getDevStorage(address) ?: return
            version = storage.getInt("version", 0)
            if (version > 0)
            {
                audioVolume = storage.getInt("audio_volume", 5)
                // Goes through the setter, so a profile that differs from the current one is
                // pushed to AudioHelper; a stored ID with no match throws.
                audioProfile = AsusAudio.AudioProfiles.fromUniqueID(storage.getInt("audio_profile", 0))!!

                loadEqProfileMap(storage)
                loadAudioProfileMap(storage)
                loadChannelDirectionMap(storage)
                // Every profile shares the same map instance, so a curve edited through one
                // profile is seen by all of them.
                audioProfileMap.forEach { _, p ->
                    p.equalizer_map = eqProfileMap
                }
                // Restored last, so switching the effect on pushes the profile and maps loaded
                // above; it defaults to true.
                audioEffect = storage.getBoolean("audio_effect", true)
            }
            else
            {
                audioProfileMap.forEach { _, p ->
                    p.equalizer_map = eqProfileMap
                }
            }
        }

        override fun save() {
            val storage = SettingsHelper.getDevStorage(address) ?: return
            storage.edit().putBoolean("audio_effect", audioEffect).apply()
            storage.edit().putInt("audio_volume", audioVolume).apply()
            storage.edit().putInt("audio_profile", audioProfile.uniqueID).apply()

            saveEqProfileMap(storage)
            saveAudioProfileMap(storage)
            saveChannelDirectionMap(storage)

            // The version is written last, so load() reads stored settings only once everything
            // above has been written.
            storage.edit().putInt("version", VERSION).apply()
        }
    }
}
