/*
 * Models an R55 headset whose audio effect follows connection and playback state, with settings
 * kept per Bluetooth address. The nested Settings builds default EQ and audio-profile maps when
 * constructed and then loads stored values on top. Its audioEffect setter starts or stops
 * AudioHelper, and when enabling it first hands previousEqSettings to BeeProHelper. On connect
 * (state 12) the headset snapshots the EQ array, registers as a BeeProHelper observer and opens
 * the control connection, and somethingDone then turns the effect on. On disconnect (10) the
 * effect goes off and the observer is removed, while playingState restarts the effect at each
 * playback start.
 */
package com.teltario.armourycrate.headsetlib.device

import android.bluetooth.BluetoothDevice
import com.teltario.armourycrate.headsetlib.gtbstudio.GObserver
import com.teltario.armourycrate.headsetlib.helper.BeeProHelper
import com.teltario.armourycrate.headsetlib.helper.SettingsHelper
import com.teltario.armourycrate.headsetlib.helper.android.AudioHelper
import com.teltario.armourycrate.headsetlib.utils.ControlTunnelState
import com.teltario.armourycrate.headsetlib.utils.DEBUG
import com.teltario.armourycrate.headsetlib.utils.DeviceModel
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.DeviceSettings
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.AncMode
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.AudioProfiles

internal class Headset_R55(address: String,
                           name: String,
                           model: DeviceModel,
                           alias: String,
                           device: BluetoothDevice? = null) :
    HeadsetBase(address, name, model, alias, device), GObserver {

    /**
     * Holds one headset's audio settings keyed by address; because construction runs load(), a new
     * instance already has stored values and may already have started AudioHelper.
     */
    class Settings(address: String, model: DeviceModel) : DeviceSettings(address, model) {

        val LOG_METHODS = DEBUG.Headset.SET_R55_EQ
        val TAG = "Headset_R55 Settings"

        /**
         * Enabling starts AudioHelper and applies audioProfile_2 with its audioProfileMap entry,
         * and the !! throws if that entry is absent; disabling only stops it. An unchanged value
         * does nothing, so callers set false and then true to force a re-apply.
         */
        override var audioEffect: Boolean = false
            set(value) {
                if (field == value)
                    return
                when {
                    value -> {
                        Logger.log(LOG_METHODS, TAG, "setEq", "audio effect enabled " +
                                eqDbArray.joinToString(", "))
                        BeeProHelper.saveParams(previousEqSettings)
                        AudioHelper.start(model)
                        AudioHelper.setAudioProfile(model, audioProfile_2,
                                                    audioProfileMap[audioProfile_2]!!)
                    }
                    !value -> AudioHelper.stop(model)
                }
                field = value
            }

        /**
         * UNKNOWN and unchanged values are ignored; a real change only passes previousEqSettings
         * to BeeProHelper.saveParams, leaves AudioHelper alone, and save() never writes this
         * value.
         */
        override var ancMode: AncMode = AncMode.UNKNOWN
            set(value) {
                if (value == AncMode.UNKNOWN)
                    return
                if (field == value)
                    return
                Logger.log(LOG_METHODS, TAG, "setEq", "anc mode changed " +
                        eqDbArray.joinToString(", "))
                BeeProHelper.saveParams(previousEqSettings)
                field = value
            }

        /**
         * Only stores the profile; it reaches AudioHelper the next time audioEffect switches to
         * true.
         */
        override var audioProfile_2: AudioProfiles = AudioProfiles.FLAT
            set(value) {
                if (field == value)
                    return
                field = value
            }

        /**
         * Runs after the property initializers above it, so the setters that load() triggers find
         * TAG and their backing fields ready; a property declared below this block would be reset
         * by its initializer after load().
         */
        init {
            load()
        }

        override fun load() {
            Logger.log(DEBUG.LOG_METHOD, TAG, "load", "shared preference")
            // Every key already in the map is replaced by copy() of the AsusAudio default, and the
            // !! throws if a key has no default; stored values are layered on afterwards.
            audioProfileMap.forEach {
                audioProfileMap[it.key] = AsusAudio.getAudioProfileMap()[it.key]?.copy()!!
            }
            eqProfileMap.forEach {
                eqProfileMap[it.key] = AsusAudio.equalizerProfileMap[it.key]?.clone()!!
            }
            // With no device storage the defaults stay, and the equalizer_map links below are
            // never set.
            val storage = SettingsHelper.getDevStorage(address) ?: return
            version = storage.getInt("version", 0)
            // save() writes version last, so 0 means nothing was ever saved for this address and
            // the defaults just built are kept.
            if (version > 0) {
                audioVolume = storage.getInt("audio_volume", 5)
                // An ID with no matching profile makes !! throw.
                audioProfile_2 = AudioProfiles.fromUniqueID(storage.getInt("audio_profile", 0))!!
                loadEqProfileMap(storage)
                loadAudioProfileMap(storage)
                loadChannelDirectionMap(storage)

                // Points every audio profile at the same eqProfileMap, so an EQ edit shows through
                // each profile; this has to come after loadEqProfileMap.
                audioProfileMap.forEach { it.value.equalizer_map = eqProfileMap }
                // Comes last because the setter may start AudioHelper with audioProfile_2 and its
                // map entry, which must already be loaded; a missing key counts as true.
                audioEffect = storage.getBoolean("audio_effect", true)
            } else {
                audioProfileMap.forEach { it.value.equalizer_map = eqProfileMap }
            }
        }

        override fun save() {
            val storage = SettingsHelper.getDevStorage(address) ?: return
            // Each key goes through its own editor and apply(); version is written last as the
            // marker that load() checks.
            storage.edit().putBoolean("audio_effect", audioEffect).apply()
            storage.edit().putInt("audio_volume", audioVolume).apply()
            storage.edit().putInt("audio_profile", audioProfile_2.uniqueID).apply()
            saveEqProfileMap(storage)
            saveAudioProfileMap(storage)
            saveChannelDirectionMap(storage)
            storage.edit().putInt("version", VERSION).apply()
            Logger.log(DEBUG.LOG_METHOD, TAG, "save", "shared preference")
        }
    }

    val LOG_METHODS = DEBUG.Headset.SET_R55_EQ

    val TAG = "Headset_R55"

    override var settings: DeviceSettings = Settings(address, model)

    /**
     * Observer callback registered with BeeProHelper on connect; only state 0 is handled, turning
     * the effect on, and msg is ignored.
     */
    override fun somethingDone(state: Int, msg: String) {
        when (state) {
            0 -> settings.audioEffect = true
        }
    }

    /**
     * Only 10 and 12 trigger work; any other value is just stored.
     */
    override var connectState: Int = 10
        set(value) {
            if (field == value)
                return
            when (value) {
                // disconnected
                10 -> {
                    settings.audioEffect = false
                    BeeProHelper.removeObserver(this)
                }
                // connected
                12 -> {
                    // Snapshots the EQ array that the audioEffect and ancMode setters later pass
                    // to BeeProHelper.saveParams.
                    settings.previousEqSettings = settings.eqDbArray
                    // With a null device the state still becomes 12, but no observer is added and
                    // no control connection is opened.
                    device?.let {
                        BeeProHelper.addObserver(this)
                        BeeProHelper.connectToControl(it)
                    }
                }
            }
            field = value
        }

    override var playingState: Boolean = false
        set(value) {
            if (field == value && !value)
                return
            // Setting false first gets past the no-change check in the audioEffect setter, so
            // AudioHelper is stopped, then restarted with the profile.
            if (value) {
                settings.audioEffect = false
                settings.audioEffect = true
            } else {
                settings.audioEffect = false
            }
            // Only a repeated false returns early, so every later start re-applies the audio effect
            field = value
        }

    override var controlTunnelState: ControlTunnelState = ControlTunnelState.DISCONNECTED
}
