/*
 * Models a USB headset whose settings persist volume, audio profile, equalizer data and effect
 * state for each device address, and push the selected profile to AudioHelper. Settings loads
 * while it is being constructed. After that, changes to connectState drive settings.audioEffect,
 * whose setter applies the current profile when the effect turns on. connectControlTunnel and
 * disconnectControlTunnel start and stop the GAIA helpers and the UsbCommunicator. Both need an
 * active AsusHeadsetService and only log an error without one.
 */
package com.teltario.armourycrate.headsetlib.device

import android.content.Context
import android.hardware.usb.UsbDevice

import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.teltario.armourycrate.headsetlib.helper.android.AudioHelper
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaSdkHelper
import com.teltario.armourycrate.headsetlib.helper.hid.UsbCommunicator
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import com.teltario.armourycrate.headsetlib.utils.ControlTunnelState
import com.teltario.armourycrate.headsetlib.utils.GTB
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.DeviceSettings

class UsbR55ES(
    address: String,
    name: String,
    model: DeviceModel,
    device: UsbDevice? = null
) : UsbBase(address, name, model, device) {
    override val reportID: Int = GTB.UsbR55ES.reportID
    companion object {
        const val LOG_METHODS = true
        const val TAG = "Usb_R55ES"
    }

    override var settings: DeviceSettings = Settings(address, model)

    class Settings(address: String, model: DeviceModel) : DeviceSettings(address, model) {
        override var audioProfile_2: AsusAudio.AudioProfiles = AsusAudio.AudioProfiles.FLAT

        // The setter ignores repeated values. Only a change from false to true calls AudioHelper,
        // and that throws if audioProfileMap has no entry for audioProfile_2. Turning the effect
        // off only stores the flag.
        override var audioEffect: Boolean = false
            set(value) {
                if(field==value) return
                when(value) {
                    true -> {
                        AudioHelper.setAudioProfile(
                            model,
                            audioProfile_2,
                            audioProfileMap[audioProfile_2]!!
                        )
                    }

                    false -> {
                    }
                }
                field = value
            }

        // Placed after the property initializers so the loaded values are not overwritten
        init {
            // Runs after audioProfile_2 and audioEffect are initialized, so the values read from
            // storage replace the defaults instead of being reset by later initializers.
            load()
        }

        // Rebuilds the profile and equalizer maps from the AsusAudio defaults, then overlays
        // stored values if a service and device storage are available. Missing keys fall back to
        // volume 5, profile id 0 and effect true. An unknown stored profile id throws.
        override fun load() {
            Logger.log(false, "HeadsetSettings", "load", "shared preference")
            // Replaces every entry with a copy() of its default, so each load starts from default
            // values before stored overrides are applied.
            for (entry in audioProfileMap.entries) {
                audioProfileMap[entry.key] = AsusAudio.getAudioProfileMap()[entry.key]?.copy()!!
            }
            for (entry in eqProfileMap.entries) {
                eqProfileMap[entry.key] = AsusAudio.r55ESEqualizerProfileMap[entry.key]?.clone()!!
            }

            AsusHeadsetService.getActiveService()?.let { service ->
                TokenHelper.getDeviceStorage(service, this.address)
            }?.let {
                audioVolume = it.getInt("audio_volume", 5)
                audioProfile_2 = AsusAudio.AudioProfiles.fromUniqueID(it.getInt("audio_profile", 0))!!

                loadEqProfileMap(it)
                loadAudioProfileMap(it)

                // Points every audio profile at the single eqProfileMap, so an equalizer edit made
                // through any profile is seen by all of them.
                for (entry in audioProfileMap.entries) {
                    entry.value.equalizer_map = eqProfileMap
                }

                // Assigned after the maps and profile are loaded. When this flips the flag from
                // false to true, as on first construction, the setter applies the loaded profile
                // rather than a default one.
                audioEffect = it.getBoolean("audio_effect", true)

                loadFeatures(it)
            }
        }

        override fun save() {
            AsusHeadsetService.getActiveService()?.let { service ->
                TokenHelper.getDeviceStorage(service, this.address)
            }?.let {
                // Each value is written with its own edit().apply() call.
                it.edit().putBoolean("audio_effect", audioEffect).apply()

                it.edit().putInt("audio_volume", audioVolume).apply()

                it.edit().putInt("audio_profile", audioProfile_2.uniqueID).apply()
                saveEqProfileMap(it)
                saveAudioProfileMap(it)

                saveFeatures(it)

                Logger.log(false, "HeadsetSettings", "save", "shared preference")
                // Re-applies the current profile after saving whether or not audioEffect is set.
                // Nothing is saved or applied when no service or storage is available.
                AudioHelper.setAudioProfile(
                    model,
                    audioProfile_2,
                    audioProfileMap[audioProfile_2]!!
                )
            }
        }
    }

    /**
     * The GAIA SDK is prepared before GtbGaiaInterface is initialised and bound to this address.
     * The USB communicator is started only when a UsbDevice was supplied.
     */
    fun connectControlTunnel() {
        val AsusHeadsetServiceContext = AsusHeadsetService.getActiveService()

        when (AsusHeadsetServiceContext != null) {
            true -> {
                GtbGaiaSdkHelper.prepare(
                    AsusHeadsetServiceContext as Context,
                    GTB.UsbR55ES.formateType
                )
                GtbGaiaInterface.init(AsusHeadsetServiceContext as Context)
                GtbGaiaInterface.initSetting(address)
                device?.let { device ->
                    UsbCommunicator.initialize(device, reportID)
                    UsbCommunicator.start()
                }
            }

            false -> {
                Logger.logE(
                    LOG_METHODS,
                    Companion.TAG,
                    "connectControlTunnel",
                    "Failed to connect device: Service context not found"
                )
            }
        }

    }

    fun disconnectControlTunnel() {
        val AsusHeadsetServiceContext = AsusHeadsetService.getActiveService()
        when (AsusHeadsetServiceContext != null) {
            true -> {
                // Stops the USB communicator before releasing the GAIA helpers, even if no device
                // was ever started.
                UsbCommunicator.release()
                GtbGaiaSdkHelper.release(AsusHeadsetServiceContext as Context)
                GtbGaiaInterface.dismiss(AsusHeadsetServiceContext as Context)
            }

            false -> {
                Logger.logE(
                    LOG_METHODS,
                    Companion.TAG,
                    "disconnectControlTunnel",
                    "Failed to disconnect device: Service context not found"
                )
            }
        }
    }

    override var controlTunnelState: ControlTunnelState = ControlTunnelState.DISCONNECTED
        set(value) {
            // Assignments of the same value are dropped; any other value is simply stored.
            if(field == value) return
            field = value
        }

    /**
     * Starts at 10. Changing from 10 to 12 sets settings.audioEffect to true, which applies the
     * profile. A later assignment of 12 returns early, and a change from 12 to any other value
     * turns the effect off.
     */
    override var connectState: Int = 10
        set(value) {
            if (field == value) return

            if (value == 12) {
                settings.audioEffect = true
            } else {
                settings.audioEffect = false
            }
            field = value
        }

}
