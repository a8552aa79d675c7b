/*
 * Models a BeePro headset whose Settings load from and save to per-address device preferences
 * through the active AsusHeadsetService and push the selected audio profile to AudioHelper. Going
 * to state 12 records the EQ array, registers this object as a BeePro observer and opens the
 * control tunnel. Going to 10 turns the audio effect off and unregisters. A somethingDone call
 * with state 0 turns the effect on, and starting playback toggles it off and on so the profile is
 * reapplied.
 */
package com.teltario.armourycrate.headsetlib.device

import android.bluetooth.BluetoothDevice
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.teltario.armourycrate.headsetlib.gtbstudio.GObserver
import com.teltario.armourycrate.headsetlib.helper.BeeProHelper
import com.teltario.armourycrate.headsetlib.helper.android.AudioHelper
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import com.teltario.armourycrate.headsetlib.utils.ControlTunnelState
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.DeviceSettings

/**
 * HeadsetR55 is anything that supports BeePro.
 */
class HeadsetR55(
    address: String, name: String, model: DeviceModel, alias: String,
    device: BluetoothDevice? = null,
) : HeadsetBase(address, name, model, alias, device), GObserver {
    companion object {
        const val TAG = "Headset_R55"
        const val LOG_METHODS = false
    }

    class Settings(address: String, model: DeviceModel) : DeviceSettings(address, model) {
        override var ancMode: AsusAudio.AncMode = AsusAudio.AncMode.UNKNOWN
            set(value) {
                // UNKNOWN is never stored and repeats are ignored, so saveParams runs only on a
                // real change to a known mode.
                if (value == AsusAudio.AncMode.UNKNOWN || field == value)
                    return

                Logger.log(LOG_METHODS, "HeadsetSettings", "setEq", "anc mode changed ${eqDbArray.joinToString(", ")}")

                // Saves previousEqSettings, captured when the headset connected, not the eqDbArray
                // printed in the log line above.
                BeeProHelper.saveParams(previousEqSettings)

                field = value
            }

        override var audioProfile_2: AsusAudio.AudioProfiles = AsusAudio.AudioProfiles.FLAT

        override var audioEffect: Boolean = false
            set(value) {
                if (field == value) return
                // Only the false-to-true edge saves params and applies the profile; switching off
                // just clears the flag.
                if (value) {
                    Logger.log(LOG_METHODS, "HeadsetSettings", "setEq", "audio effect enabled ${eqDbArray.joinToString(", ")}")

                    BeeProHelper.saveParams(previousEqSettings)

                    // Throws if audioProfileMap has no entry for the selected profile.
                    AudioHelper.setAudioProfile(model, audioProfile_2, audioProfileMap[audioProfile_2]!!)
                }
                field = value
            }

        init {
            // Runs during construction, so load uses the address and model already passed to
            // DeviceSettings, and its final audioEffect assignment can apply a profile right away.
            load()
        }

        override fun load() {
            Logger.log(LOG_METHODS, "HeadsetSettings", "load", "shared preference")

            // make a copy
            audioProfileMap.keys.forEach {
                // Only keys already in the map are refreshed; a key with no default entry throws
                // on !!.
                audioProfileMap[it] = AsusAudio.getAudioProfileMap()[it]?.copy()!!
            }

            // make a copy
            eqProfileMap.keys.forEach {
                eqProfileMap[it] = AsusAudio.equalizerProfileMap[it]?.clone()!!
            }

            // With no active service the default copies above remain and no preferences are read.
            AsusHeadsetService.getActiveService()?.let {
                TokenHelper.getDeviceStorage(it, address)?.let { prefs ->
                    audioVolume = prefs.getInt("audio_volume", 5)
                    // An unknown stored ID makes fromUniqueID return null and throws on !!.
                    audioProfile_2 = AsusAudio.AudioProfiles.fromUniqueID(prefs.getInt("audio_profile", 0))!!

                    loadEqProfileMap(prefs)
                    loadAudioProfileMap(prefs)

                    // Every audio profile is given the same eqProfileMap object, so an EQ edit is
                    // visible through all of them.
                    audioProfileMap.values.forEach { asusSdkAudioProfile ->
                        asusSdkAudioProfile.equalizer_map = eqProfileMap
                    }

                    // Set last so that enabling it applies the profile just loaded; it defaults to
                    // true when nothing is stored.
                    audioEffect = prefs.getBoolean("audio_effect", true)
                }
            }
        }

        override fun save() {
            AsusHeadsetService.getActiveService()?.let {
                TokenHelper.getDeviceStorage(it, address)?.let { prefs ->
                    prefs.edit().putBoolean("audio_effect", audioEffect).apply()
                    prefs.edit().putInt("audio_volume", audioVolume).apply()
                    prefs.edit().putInt("audio_profile", audioProfile_2.uniqueID).apply()
                    saveEqProfileMap(prefs)
                    saveAudioProfileMap(prefs)

                    Logger.log(LOG_METHODS, "HeadsetSettings", "save", "shared preference")

                    // Applies the profile on every save, whether or not audioEffect is on.
                    AudioHelper.setAudioProfile(
                        model,
                        audioProfile_2,
                        audioProfileMap[audioProfile_2]!!
                    )
                }
            }
        }
    }

    override var settings: DeviceSettings = Settings(address, model)

    // 10: disconnected, 12: connected
    override var connectState = 10
        set(value) {
            if (field == value) return
            // Values other than 10 and 12 only update the stored field.
            when (value) {
                12 -> {
                    // The ancMode and audioEffect setters later pass this value to
                    // BeeProHelper.saveParams.
                    settings.previousEqSettings = settings.eqDbArray
                    // With no BluetoothDevice, no observer is added and no tunnel opens, yet the
                    // state still becomes 12.
                    device?.let {
                        BeeProHelper.addObserver(this)
                        BeeProHelper.connectToControl(it) // control tunnel
                    }
                }
                10 -> {
                    settings.audioEffect = false
                    BeeProHelper.removeObserver(this)
                }
            }
            field = value
        }

    override var playingState: Boolean = false
        set(value) {
            if (field == value && !value) {
                return
            }

            if (value) {
                // Forcing false before true creates the edge that triggers saveParams and
                // reapplies the profile even when the effect was already on.
                settings.audioEffect = false
                settings.audioEffect = true
            } else {
                settings.audioEffect = false
            }

            // The field stores the value; only a repeated false returns early, so every true
            // assignment repeats the toggle above.
            field = value
        }

    override fun somethingDone(state: Int, msg: String) {
        when (state) {
            // Any other state is ignored.
            0 -> {
                settings.audioEffect = true
            }

            else -> {

            }
        }
    }

    override var controlTunnelState: ControlTunnelState = ControlTunnelState.DISCONNECTED
}
