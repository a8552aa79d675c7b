/*
 * Public entry point that forwards to AsusBassBoost. initialize and release create and free the
 * effect for an audio session id. setAudioProfile picks the bass-boost flag and ratio out of a
 * profile's settings and pushes them to the effect, but only for certain headset models and only
 * when the version and device checks pass. The effect is shared, so the last call from any caller
 * wins.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.audio

import android.os.Build

import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioProfileSettings
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBase
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger

object AudioHelper {

    private const val TAG = "AudioHelper"

    var id: Int = 0
    /**
     * Read only by setAudioProfile, where it limits which model's profile may be applied.
     */
    var device: DeviceBase? = null

    /**
     * With no argument, the effect is created for session id 0.
     */
    fun initialize(id: Int = 0) {
        initBassBoost(id)
    }

    fun release() {
        releaseBassBoost()
    }

    private fun initBassBoost(id:Int) {
        AsusBassBoost.init(id)
    }

    private fun releaseBassBoost() {
        AsusBassBoost.release()
    }

    private fun setBassBoost(isEnabled:Boolean, value:Float) {
        AsusBassBoost.setStrength(isEnabled, value)
    }

    fun reset() {}

    fun setAudioProfile(model: DeviceModel, settings: AudioProfileSettings) {
        // Below Android 12 any model's profile passes. On 12 or later, a profile passes only when
        // no device is set or the model matches the current device. For example, on API 33 with an
        // R55 device, an RGO profile is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            device == null || device?.deviceModel == model
        ) {
            // The R55 family, B301 and RGO all take the same bass-boost path. Every other model
            // changes nothing.
            when (model) {
                DeviceModel.R55,
                DeviceModel.R55_WHITE,
                DeviceModel.R55ES,
                DeviceModel.R55ES_DONGLE,
                DeviceModel.B301 -> {
                    // Nothing is sent unless both the flag and the ratio are non-null.
                    settings.isBassBoost.value?.let { isBassBoost ->
                        settings.bassBoostDbRatio.value?.let { bassBoostRatio ->
                            Logger.log(
                                true,
                                TAG,
                                "isBassBoost=$isBassBoost, bassBoostRatio=$bassBoostRatio"
                            )
                            // The ratio is passed unchanged. AsusBassBoost stores it and applies
                            // it only if it lies in 0..1.
                            setBassBoost(isBassBoost, bassBoostRatio)
                        }
                    }
                }
                DeviceModel.RGO -> {
                    settings.isBassBoost.value?.let { isBassBoost ->
                        settings.bassBoostDbRatio.value?.let { bassBoostRatio ->
                            Logger.log(
                                true,
                                TAG,
                                "isBassBoost=$isBassBoost, bassBoostRatio=$bassBoostRatio"
                            )
                            setBassBoost(isBassBoost, bassBoostRatio)
                        }
                    }
                }
                else -> {
                    //skip
                }
            }
        }
    }
}
