/*
 * Models an R75 headset whose control channel runs through GtbGaiaSdkHelper and whose audio
 * settings are kept per Bluetooth address. The nested Settings builds default EQ and audio-profile
 * maps on construction, loads stored values on top, and starts or stops AudioHelper when
 * audioEffect changes. Its save() writes the same keys back, plus three headset feature flags.
 * Setting connectState to 12 opens the GAIA control connection with mListener as callback, and
 * setting it to 10 turns the effect off and closes that connection. mListener logs each request
 * outcome and resets controlTunnelState on a HAS_ANOTHER_DEVICE error.
 */
package com.teltario.armourycrate.headsetlib.device

import android.bluetooth.BluetoothDevice
import android.content.SharedPreferences
import com.teltario.armourycrate.headsetlib.helper.SettingsHelper
import com.teltario.armourycrate.headsetlib.helper.android.AudioHelper
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaSdkHelper
import com.teltario.armourycrate.headsetlib.utils.ControlTunnelState
import com.teltario.armourycrate.headsetlib.utils.DEBUG
import com.teltario.armourycrate.headsetlib.utils.DeviceModel
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.DeviceSettings
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.AudioProfiles
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.ValidIdleModeProfiles
import com.teltario.armourycrate.headsetlib.utils.asus.R75HeadsetFeatures
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

/**
 * The R75 use GAIA protocol to do communication.
 */
internal class Headset_R75(address: String,
                           name: String,
                           model: DeviceModel,
                           alias: String,
                           device: BluetoothDevice? = null) :
    HeadsetBase(address, name, model, alias, device) {

    /**
     * Uses the same stored keys as the other headset settings, plus three feature keys under the
     * headset_features/ prefix, held in features.
     */
    class Settings(address: String, model: DeviceModel) : DeviceSettings(address, model) {

        /**
         * Declared above init so it exists before load() fills it; when no saved version exists it
         * keeps the R75HeadsetFeatures() defaults.
         */
        var features = R75HeadsetFeatures()

        val LOG_METHODS_EQ = DEBUG.Headset.SET_R75_EQ
        val TAG = "Headset_R75 Settings"

        /**
         * Turning on starts AudioHelper and applies audioProfile_2 with its audioProfileMap entry,
         * and the !! throws if that entry is missing; turning off stops it; an unchanged value is
         * ignored.
         */
        override var audioEffect: Boolean = false
            set(value) {
                if (field == value) {
                    return
                }
                when {
                    value -> {
                        AudioHelper.start(model)
                        AudioHelper.setAudioProfile(model, audioProfile_2,
                                                    audioProfileMap[audioProfile_2]!!)
                    }
                    !value -> AudioHelper.stop(model)
                }
                field = value
            }

        /**
         * Only stores the profile; it is applied when audioEffect next becomes true.
         */
        override var audioProfile_2: AudioProfiles = AudioProfiles.FLAT
            set(value) {
                if (field == value) {
                    return
                }
                field = value
            }

        /**
         * Sits after the property initializers, so load() and the setters it triggers find
         * features, TAG and the backing fields already initialised.
         */
        init {
            load()
        }

        override fun load() {
            Logger.log(DEBUG.LOG_METHOD, TAG, "load", "shared preference")

            // Resets each existing key to copy() or clone() of the AsusAudio default before stored
            // values load; a key with no default throws at !!.
            audioProfileMap.forEach {
                audioProfileMap[it.key] = AsusAudio.getAudioProfileMap()[it.key]?.copy()!!
            }

            eqProfileMap.forEach {
                eqProfileMap[it.key] = AsusAudio.equalizerProfileMap[it.key]?.clone()!!
            }

            // With no device storage, returns with defaults and without linking equalizer_map.
            val storage = SettingsHelper.getDevStorage(address) ?: return
            version = storage.getInt("version", 0)
            // save() writes version, so 0 marks an address that was never saved.
            if (version > 0) {
                audioVolume = storage.getInt("audio_volume", 5)
                audioProfile_2 = AudioProfiles.fromUniqueID(storage.getInt("audio_profile", 0))!!
                loadEqProfileMap(storage)
                loadAudioProfileMap(storage)
                loadChannelDirectionMap(storage)

                // All profiles share the one eqProfileMap, and only after it has been loaded.
                audioProfileMap.forEach { it.value.equalizer_map = eqProfileMap }
                // The setter may start AudioHelper, so this follows the profile and map loads; a
                // missing key counts as true.
                audioEffect = storage.getBoolean("audio_effect", true)
                // Feature flags are read only on this path, so a version of 0 keeps the defaults.
                loadHeadsetFeatures(storage)
            } else {
                audioProfileMap.forEach { it.value.equalizer_map = eqProfileMap }
            }
        }

        override fun save() {
            val storage = SettingsHelper.getDevStorage(address) ?: return
            // Each value is committed through a separate editor; version is written before the
            // feature keys that saveHeadsetFeatures adds afterwards.
            storage.edit().putBoolean("audio_effect", audioEffect).apply()
            storage.edit().putInt("audio_volume", audioVolume).apply()
            storage.edit().putInt("audio_profile", audioProfile_2.uniqueID).apply()
            saveEqProfileMap(storage)
            saveAudioProfileMap(storage)
            saveChannelDirectionMap(storage)
            storage.edit().putInt("version", VERSION).apply()
            saveHeadsetFeatures(storage)
            Logger.log(DEBUG.LOG_METHOD, TAG, "save", "shared preference")
        }

        /**
         * Missing keys give false for both booleans and ID 0 for the idle mode, passed to
         * ValidIdleModeProfiles.fromUniqueID.
         */
        private fun loadHeadsetFeatures(storage: SharedPreferences) {
            features.isProximitySensorOn =
                storage.getBoolean("headset_features/is_proximity_sensor", false)
            features.idleModeProfiles =
                    ValidIdleModeProfiles.fromUniqueID(
                            storage.getInt("headset_features/idle_mode", 0))
            features.isGoogleAssistantOn =
                storage.getBoolean("headset_features/is_google_assistant", false)
        }

        private fun saveHeadsetFeatures(storage: SharedPreferences) {
            // One Editor collects the three puts, with apply() after each, so each apply commits
            // the puts made so far.
            storage.edit().also { edit ->
                with(features) {
                    edit.putBoolean("headset_features/is_proximity_sensor",
                                    isProximitySensorOn).apply()
                    edit.putInt("headset_features/idle_mode", idleModeProfiles.uniqueID).apply()
                    edit.putBoolean("headset_features/is_google_assistant",
                                    isGoogleAssistantOn).apply()
                }
            }
        }
    }

    val LOG_METHODS_TEST = DEBUG.Headset.R75_TEST
    val LOG_METHODS_CONNECTION = DEBUG.Headset.CONNECTION

    val TAG = "Headset_R75"

    override var settings: DeviceSettings = Settings(address, model)

    override var controlTunnelState: ControlTunnelState = ControlTunnelState.DISCONNECTED

    /**
     * The backing field starts at 10 without running the setter; only 10 and 12 trigger work, and
     * other values are just stored.
     */
    override var connectState: Int = 10
        /**
         * Connect to control using GAIA protocol.
         */
        set(value) {
            if (field == value) {
                return
            }
            when (value) {
                // disconnected
                10 -> {
                    settings.audioEffect = false
                    // The audio effect is stopped before the GAIA control link is closed.
                    GtbGaiaSdkHelper.disConnectToControl()
                }
                // connected
                12 -> device?.let {
                    // With a null device the state still becomes 12 and no connection is
                    // attempted; otherwise the result arrives at mListener.
                    GtbGaiaSdkHelper.connectToControl(it.address, mListener)
                }
            }
            field = value
        }

    /**
     * Receives the result of the control connection passed to GtbGaiaSdkHelper.connectToControl;
     * progress and completion are only logged.
     */
    private val mListener = object : RequestListener<Void?, Void?, BluetoothStatus> {

        override fun onProgress(progress: Void?) {
            Logger.log(LOG_METHODS_CONNECTION, TAG, "RequestListener:onProgress")
        }

        override fun onComplete(result: Void?) {
            Logger.log(LOG_METHODS_CONNECTION, TAG,
                       "RequestListener:onComplete",
                       "address=$address")
        }

        override fun onError(status: BluetoothStatus) {
            Logger.log(LOG_METHODS_CONNECTION, TAG,
                       "RequestListener:onError",
                       "address=$address status=$status")
            // Only HAS_ANOTHER_DEVICE resets controlTunnelState to DISCONNECTED; every other
            // status is just logged.
            when (status) {
                BluetoothStatus.HAS_ANOTHER_DEVICE -> controlTunnelState =
                    ControlTunnelState.DISCONNECTED
                else -> {}
            }
        }
    }
}
