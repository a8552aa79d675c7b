/*
 * Models one R55 headset whose connection state, playback state and observer callback all feed
 * into one audio-effect switch kept in a nested Settings object. The audioEffect setter starts or
 * stops R55 processing through AudioHelper and sends the current profile's settings. Before doing
 * so, it saves the previous EQ values through BeeProHelper. Settings reads defaults and stored
 * values from per-address storage when it is built and writes them back in save. The stored
 * version key decides which values load reads.
 */
package com.teltario.armourycrate.headsetlib.helper

import android.bluetooth.BluetoothDevice
import android.util.Log
import com.teltario.armourycrate.headsetlib.gtbstudio.GObserver
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.AncMode
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.AudioProfiles

class Headset_R55(
    address: String,
    name: String,
    product: String,
    device: BluetoothDevice? = null
) : Headset(address, name, product, device), GObserver {

    val tag = "Headset_R55"

    /**
     * Initial values here go straight to the backing fields without running the setters, so
     * settings is not read before the init block assigns it.
     */
    override var playingState: Boolean = false
        set(value) {
            if (field == value && !value) return
            // Writing false then true forces a real off-to-on change in Settings.audioEffect,
            // which ignores unchanged values, so R55 processing restarts and the profile is sent
            // again even if the effect was already on.
            if (value) {
                settings.audioEffect = false
                settings.audioEffect = true
            }
            else {
                settings.audioEffect = false
            }
            // The field stores the value; only a repeated false returns early, so a later true
            // always passes the equality check again.
            field = value
        }
    override var connectState: Int = 10
        set (value) {
            if (field == value) {
                return
            }

            // Any value other than 12, including a change between two other values, turns the
            // effect off.
            if (value != 12) {
                settings.audioEffect = false
            }
            else {
                // On 12 the current EQ array is kept as previousEqSettings, which the audioEffect
                // and ancMode setters later pass to BeeProHelper.saveParams; with a null device
                // nothing connects.
                settings.previousEqSettings = settings.getEqDbArray()
                device?.let {
                    // Registering before connecting lets this object receive somethingDone, where
                    // state 0 turns the audio effect on.
                    BeeProHelper.addObserver(this)
                    BeeProHelper.connectToControl(it)
                }
            }

            field = value
        }
    override var sppConnState: Int? = 260

    class Settings(address: String) : HeadsetSettings(address) {

        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("getAudioProfile_2")
        override var audioProfile: AudioProfiles = AudioProfiles.FLAT

        /**
         * Only real changes act: true saves previousEqSettings, starts R55 processing and applies
         * audioProfile with its audioProfileMap entry, and the !! throws if that entry is missing;
         * false only stops processing.
         */
        override var audioEffect: Boolean = false
            set (value) {
                if (field == value) {
                    return
                }

                if (value) {
                    Log.i("Headset_R55", "Set eq: enable audio effect" + getEqDbArray().joinToString(","))

                    BeeProHelper.saveParams(previousEqSettings) //save the previous EQ
                    AudioHelper.startR55()

                    AudioHelper.setAudioProfileR55(audioProfile, audioProfileMap[audioProfile]!!)
                }
                else if (!value) {
                    AudioHelper.stopR55()
                }

                field = value
            }
        override var ancMode: AncMode = AncMode.UNKNOWN
            set(value) {
                // UNKNOWN is ignored, so once a real mode is set the field never returns to
                // UNKNOWN; each real change saves previousEqSettings but, unlike audioEffect,
                // sends no profile.
                if (value == AncMode.UNKNOWN) {
                    return
                }

                if (field == value) {
                    return
                }

                Log.i("Headset_R55", "Set eq: anc mode changed" + getEqDbArray().joinToString(","))
                BeeProHelper.saveParams(previousEqSettings) //save the previous EQ

                field = value
            }

        fun changeAudioProfile(value: AudioProfiles) {
            if (audioProfile == value) {
                return
            }
            audioProfile = value
        }

        /**
         * Runs after the property initializers above, so load can assign audioEffect and
         * audioProfile once their fields hold defaults.
         */
        init {
            load()
        }

        override fun load() {
            // Reset every known profile to a copy of the library defaults
            for (item in audioProfileMap.entries) {
                audioProfileMap[item.key] = AsusAudio.getAudioProfileMap()[item.key]?.let { AudioProfileSettings.from(it) }!!
            }

            for (item in eqProfileMap.entries) {
                eqProfileMap[item.key] = AsusAudio.equalizerProfileMap[item.key]?.clone()!!
            }

            val deviceStorage = SettingsHelper.getDevStorage(address)
            if (null != deviceStorage) {
                version = deviceStorage.getInt("version", 0)
                // A version of 0, the default for a missing key, means nothing was saved, so only
                // the defaults and the equalizer links apply.
                if (version > 0) {
                    audioVolume = deviceStorage.getInt("audio_volume", 5)
                    changeAudioProfile(
                        AudioProfiles.fromUniqueID(
                            deviceStorage.getInt("audio_profile", 0)
                        )!!
                    )

                    loadEqProfileMap(deviceStorage)
                    loadAudioProfileMap(deviceStorage)
                    loadChannelDirectionMap(deviceStorage)
                    // Links are set after loadAudioProfileMap, so every profile points at the one
                    // shared eqProfileMap instance.
                    for (item in audioProfileMap.entries) {
                        item.value.equalizer_map = eqProfileMap
                    }

                    // Set last because a true value sends the current profile and its map entry to
                    // AudioHelper, so both must already be loaded; with no stored flag this
                    // defaults to true and starts processing.
                    audioEffect = deviceStorage.getBoolean("audio_effect", true)
                }
                else {
                    for (item in audioProfileMap.entries) {
                        item.value.equalizer_map = eqProfileMap
                    }
                }
            }
        }

        override fun save() {
            val deviceStorage = SettingsHelper.getDevStorage(address)
            if (null != deviceStorage) {
                deviceStorage.edit().putBoolean("audio_effect", audioEffect).apply()
                deviceStorage.edit().putInt("audio_volume", audioVolume).apply()
                deviceStorage.edit().putInt("audio_profile", audioProfile.uniqueID).apply()

                saveEqProfileMap(deviceStorage)
                saveAudioProfileMap(deviceStorage)
                saveChannelDirectionMap(deviceStorage)

                // The version is written after the other keys, since load reads them only when
                // version is above 0.
                deviceStorage.edit().putInt("version", VERSION).apply()
            }
        }
    }

    override lateinit var settings: HeadsetSettings

    init {
        settings = Settings(address)
    }

    /**
     * State 0 from the observed helper turns the effect on; other states and msg are ignored.
     */
    override fun somethingDone(state: Int, msg: String) {
        if (state == 0) {
            settings.audioEffect = true
        }
    }
}
