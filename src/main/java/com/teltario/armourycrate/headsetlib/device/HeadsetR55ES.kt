/*
 * Models a Bluetooth headset whose settings are stored per address and whose control tunnel runs
 * through the Gaia SDK helpers. Writing a new connectState toggles settings.audioEffect. Writing a
 * new controlTunnelState prepares or releases the helpers. connectControlTunnel starts the tunnel
 * with the caller's listener or mListener. Settings rebuilds its maps from AsusAudio defaults,
 * overlays stored values, and pushes the active profile to AudioHelper when the effect turns on or
 * on save.
 */
package com.teltario.armourycrate.headsetlib.device

import android.bluetooth.BluetoothDevice
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.teltario.armourycrate.headsetlib.helper.android.AudioHelper
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaSdkHelper
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import com.teltario.armourycrate.headsetlib.utils.ControlTunnelState
import com.teltario.armourycrate.headsetlib.utils.GTB
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.DeviceSettings
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class HeadsetR55ES(
    address: String,
    name: String,
    model: DeviceModel,
    alias: String,
    device: BluetoothDevice? = null
) : HeadsetBase(address, name, model, alias, device) {

    override var settings: DeviceSettings = Settings(address, model)

    override var connectState = 10
        set(value) {
            // Only 12 and 10 have side effects: 12 sets audioEffect true and 10 sets it false. Any
            // other value is just stored, and rewriting the current value does nothing.
            if (field == value) return
            when (value) {
                12 -> {
                    settings.audioEffect = true
                }
                10 -> {
                    settings.audioEffect = false
                }
            }
            field = value
        }

    override var controlTunnelState = ControlTunnelState.DISCONNECTED
        set(value) {
            // Same-value writes return early, so the helpers are prepared or released once per
            // transition, not on every assignment.
            if (field == value) return
            when (value) {
                ControlTunnelState.CONNECTED -> {
                    // Preparation needs the service context, but initSetting below runs even when
                    // no service is active.
                    AsusHeadsetService.getActiveService()?.let { context ->
                        GtbGaiaSdkHelper.prepare(context, GTB.R55ES.formateType)
                        GtbGaiaInterface.init(context)
                    }
                    GtbGaiaInterface.initSetting(address)
                }
                ControlTunnelState.DISCONNECTED -> {
                    // Release and dismiss both need an active service; without one, only the field
                    // changes.
                    AsusHeadsetService.getActiveService()?.let { context ->
                        GtbGaiaSdkHelper.release(context)
                        GtbGaiaInterface.dismiss(context)
                    }
                }
                else -> {}
            }
            field = value
        }

    /**
     * Fallback listener for connectControlTunnel. It only logs, except that a HAS_ANOTHER_DEVICE
     * error sets controlTunnelState to DISCONNECTED, which releases the helpers through the
     * setter.
     */
    val mListener: RequestListener<Void?, Void?, BluetoothStatus> = object :
        RequestListener<Void?, Void?, BluetoothStatus> {

        override fun onProgress(progress: Void?) {
            Logger.log(LOG_METHODS, TAG, "RequestListener:onProgress")
        }

        override fun onComplete(result: Void?) {
            Logger.log(LOG_METHODS, TAG, "RequestListener:onComplete" , "address=$address")
        }

        override fun onError(error: BluetoothStatus) {
            Logger.log(LOG_METHODS, TAG, "RequestListener:onError", "address=$address status=$error")
            if (error == BluetoothStatus.HAS_ANOTHER_DEVICE) {
                controlTunnelState = ControlTunnelState.DISCONNECTED
            }
        }
    }

    /**
     * With no active service it logs and returns. Otherwise it prepares the helper and connects
     * using the BluetoothDevice's address. A null device returns silently, and controlTunnelState
     * is not changed here.
     */
    fun connectControlTunnel(listener: RequestListener<Void?, Void?, BluetoothStatus>?) {
        AsusHeadsetService.getActiveService()?.let { context ->
            GtbGaiaSdkHelper.prepare(context, GTB.R55ES.formateType)
            device?.let {
                GtbGaiaSdkHelper.connectToControl(it.address, listener ?: mListener)
            }
            return
        }
        Logger.logE(
            LOG_METHODS, TAG, "connectControlTunnel",
            "Failed to connect device: Service context not found"
        )
    }

    fun disconnectControlTunnel() {
        // Disconnect is sent before the service check, so it runs even when release cannot.
        GtbGaiaSdkHelper.disConnectToControl()
        AsusHeadsetService.getActiveService()?.let {
            GtbGaiaSdkHelper.release(it)
        }  ?: Logger.logE(
            LOG_METHODS, TAG, "connectControlTunnel",
            "Failed to disconnect device: Service context not found"
        )
    }

    class Settings(
        address: String,
        model: DeviceModel
    ) : DeviceSettings(address, model) {

        /**
         * Has no custom setter, so a new profile takes effect only when audioEffect turns on or
         * save() runs.
         */
        override var audioProfile_2 = AsusAudio.AudioProfiles.FLAT

        override var audioEffect: Boolean = false
            set(value) {
                // Only a false-to-true change applies the current profile, and the map lookup
                // throws if audioProfile_2 has no entry.
                if (field == value) return
                when (value) {
                    true -> AudioHelper.setAudioProfile(model, audioProfile_2, audioProfileMap[audioProfile_2]!!)
                    false -> {}
                }
                field = value
            }

        /**
         * Runs after the two properties above are initialised, since Kotlin runs initialisers in
         * declaration order, and load() assigns both.
         */
        init {
            load()
        }

        override fun load() {
            Logger.log(false, "HeadsetSettings", Settings::load.name, "shared preference")

            // Each existing key is replaced from the AsusAudio defaults, with the equalizer using
            // the R55ES table; a key missing from the defaults throws through !!.
            for (profile in audioProfileMap) {
                audioProfileMap[profile.key] = AsusAudio.getAudioProfileMap()[profile.key]?.copy()!!
            }

            for (profile in eqProfileMap) {
                eqProfileMap[profile.key] = AsusAudio.r55ESEqualizerProfileMap[profile.key]?.clone()!!
            }

            AsusHeadsetService.getActiveService()?.let { service ->
                TokenHelper.getDeviceStorage(service, address)?.let { preferences ->
                    audioVolume = preferences.getInt("audio_volume", 5)
                    // Defaults are volume 5 and profile id 0; a null from fromUniqueID throws
                    // through !!.
                    audioProfile_2 = AsusAudio.AudioProfiles.fromUniqueID(preferences.getInt("audio_profile", 0))!!
                    loadEqProfileMap(preferences)
                    loadAudioProfileMap(preferences)
                    // Every audio profile gets the same eqProfileMap instance, so an edit through
                    // one profile shows in all.
                    for (profile in audioProfileMap) {
                        profile.value.equalizer_map = eqProfileMap
                    }
                    // The field is false after construction, so a stored true (the default)
                    // applies the profile here. A reload with the effect already on does not
                    // reapply it.
                    audioEffect = preferences.getBoolean("audio_effect", true)
                    loadFeatures(preferences)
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
                    saveFeatures(preferences)
                    Logger.log(false, "HeadsetSettings", Settings::save.name, "shared preference")
                    // Applied after every save regardless of audioEffect; nothing runs without
                    // both service and storage.
                    AudioHelper.setAudioProfile(model, audioProfile_2, audioProfileMap[audioProfile_2]!!)
                }
            }
        }
    }

    companion object {
        const val LOG_METHODS = true
        const val TAG = "Headset_R55ES"
    }
}
