/*
 * Persists and restores one headset's settings in a per-device store obtained from TokenHelper for
 * the device address, and resets the active audio profile to built-in presets. Each settings area
 * (audio, features, power, LED, gestures, hotkey guide) has a load and a save method; each opens
 * the store again and reads or writes its own keys. Loads pass a fallback to each helper call and
 * use the `?.also` pattern, so a null result leaves the in-memory value as it was. Saves mostly
 * skip null fields, so a stored value is only overwritten when the field holds something.
 * loadSettings and saveSettings run all six areas in a fixed order inside one try block.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device.model

import android.content.Context
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.device.EqualizerProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.LightingProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.ReverbProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.SettingsConfig
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TOK
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureFunctionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedEffectStatus

/**
 * Settings model whose fields (audioProfile, audioProfileMap, LED, gesture and power fields) are
 * inherited from DeviceSettingsBase; this subclass only supplies the storage mapping and the
 * preset reset. It is open, so subclasses can override single areas and still reuse the others.
 */
open class DeviceSettingsB301(address: String, deviceType: DeviceType) : DeviceSettingsBase(address, deviceType) {

    /**
     * Uses the explicit class literal rather than the runtime class, so a subclass instance still
     * logs under "DeviceSettingsB301".
     */
    private val TAG = DeviceSettingsB301::class.simpleName.toString()

    /**
     * Loads every settings area for this device address into the in-memory fields; call it before
     * reading settings that should reflect what was saved earlier.
     */
    override fun loadSettings(context: Context) {
        // One try covers all six calls, so if for example loadLedSettings throws, gestures and the
        // hotkey guide are not loaded, while audio, features and power keep the values already
        // loaded.
        try {
            loadAudioSettings(context)
            loadFeatures(context)
            loadPowerSettings(context)
            loadLedSettings(context)
            loadGestureSettings(context)
            loadHotkeyGuideSettings(context)
            Logger.log(true, TAG, "Settings loaded")
        } catch (e: Exception) {
            // The exception is only logged and not rethrown, so callers cannot tell a failed load
            // from a successful one except through the log.
            Logger.logE(true, TAG, "Failed to load settings: $e")
        }
    }

    /**
     * Writes every settings area to the per-device store in the same order as loadSettings.
     */
    override fun saveSettings(context: Context) {
        // As in loadSettings, a failure part way through leaves the earlier areas written and the
        // later ones unwritten; there is no rollback.
        try {
            saveAudioSettings(context)
            saveFeatures(context)
            savePowerSettings(context)
            saveLedSettings(context)
            saveGestureSettings(context)
            saveHotkeyGuideSettings(context)
            Logger.log(true, TAG, "Settings saved")
        } catch (e: Exception) {
            // Swallows the exception after logging, so a caller that continues after saveSettings
            // cannot assume everything was persisted.
            Logger.logE(true, TAG, "Failed to save settings: $e")
        }
    }

    /**
     * Restores the selected audio profile, each profile's effect settings and per-profile
     * equalizer bands, then the global audio effect switch. Only profiles already present as keys
     * in audioProfileMap are read; stored data for any other profile ID is ignored.
     */
    override fun loadAudioSettings(context: Context) {
        val mac = this@DeviceSettingsB301.address
        // The qualified this refers to the class instance, so the address is the device's own and
        // not a property of the storage object passed into the lambda.
        TokenHelper.getDeviceStorage(context, mac).also { storage ->
            // audio profile
            AudioProfile.fromUniqueID(TokenHelper.getInt(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE, 0))?.also {
                // Assigned only when fromUniqueID recognises the stored ID; with the fallback 0
                // and no stored value, the profile stays as it was unless 0 maps to a profile.
                audioProfile.value = it
            }

            // each profile settings
            audioProfileMap.forEach { pair ->
                pair.key.uniqueID.also { profileID ->
                    val profileSettings = pair.value

                    // Each per-profile value is addressed by the profile map key, the profile's
                    // uniqueID and a setting token; a null result from the helper leaves that one
                    // setting unchanged, so a profile loads partially if some keys are missing.
                    TokenHelper.getAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_EQ_IS_EQ, false)?.also { profileSettings.isEqualizer.value = it }
                    // The stored integer is converted back through EqualizerProfile.fromUniqueID,
                    // the reverse of saveAudioSettings, which stores eqProfile.uniqueID.
                    TokenHelper.getAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_EQ, 1)?.also { profileSettings.eqProfile.value = EqualizerProfile.fromUniqueID(it) }
                    TokenHelper.getAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_EQ_IS_DIRAC, false)?.also { profileSettings.isDirac.value = it }
                    TokenHelper.getAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_IS_SURROUND, false)?.also { profileSettings.isSurround = it }
                    TokenHelper.getAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_IS_REVERB, false)?.also { profileSettings.isReverb = it }
                    // The reverb is stored as an integer and converted back to the enum.
                    TokenHelper.getAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_REVERB, 0)?.also {
                        // An unrecognised stored integer becomes ReverbProfile.NONE instead of
                        // null, so reverb is never cleared by bad data; for example a stored value
                        // that fromInt rejects gives NONE.
                        profileSettings.reverb = ReverbProfile.fromInt(it) ?: ReverbProfile.NONE
                    }
                    TokenHelper.getAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_IS_BASS_BOOST, false)?.also { profileSettings.isBassBoost.value = it }
                    // Float fallback 0.0f; unlike most flags here this value is written into an
                    // observable-style holder via .value, matching how saveAudioSettings reads it
                    // back.
                    TokenHelper.getAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_BASS_BOOST, 0.0f)?.also { profileSettings.bassBoostDbRatio.value = it }
                    TokenHelper.getAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_IS_COMPRESS, false)?.also { profileSettings.isCompressor = it }
                    TokenHelper.getAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_COMPRESS, 0)?.also { profileSettings.compressor = it }
                    TokenHelper.getAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_IS_VOICE_CLARITY, false)?.also { profileSettings.isVoiceClarity = it }
                    TokenHelper.getAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_VOICE_CLARITY, 0)?.also { profileSettings.voiceClarity = it }
                    TokenHelper.getAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_IS_NOISE_GATE, false)?.also { profileSettings.isNoiseGate = it }
                    TokenHelper.getAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_NOISE_GATE, 0)?.also { profileSettings.noiseGate = it }
                    TokenHelper.getAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_IS_PERFECT_VOICE, false)?.also { profileSettings.isPerfectVoice = it }
                    TokenHelper.getAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_PERFECT_VOICE, 0)?.also { profileSettings.perfectVoice = it }

                    // each profile eq settings
                    (profileSettings.eqProfileMap ?: linkedMapOf<EqualizerProfile, FloatArray>()).also { pm ->
                        pm.forEach {
                            // When eqProfileMap is null the substitute empty map makes this loop
                            // do nothing, so a profile without an equalizer map loads no bands and
                            // nothing is created for it.
                            it.key.uniqueID.also { eqID ->
                                val eqProfileSettings = it.value
                                // One stored value per band index: for a FloatArray of 10 bands,
                                // indices 0 to 9 are each read under the same profile ID and EQ
                                // ID.
                                for (i in eqProfileSettings.indices) {
                                    // The current band value is passed as the fallback, and the
                                    // result is written back into the same array held in the map,
                                    // so no map entry needs replacing; the array length is never
                                    // changed by loading.
                                    TokenHelper.getEqProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, eqID, i, eqProfileSettings[i])?.also { updatedValue ->
                                        eqProfileSettings[i] = updatedValue
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Read outside the profile loop and assigned directly, with true as the fallback when
            // nothing has been stored yet.
            audioEffect = TokenHelper.getBoolean(storage, TOK.DEVICE_TOKEN_AUDIO_EFFECT, true)
        }
    }

    /**
     * Mirrors loadAudioSettings key for key, so any key or conversion changed here must change
     * there too, or stored values will no longer load.
     */
    override fun saveAudioSettings(context: Context) {
        val mac = this@DeviceSettingsB301.address
        // The effect switch and the selected profile are written first and unconditionally;
        // per-profile values follow.
        TokenHelper.getDeviceStorage(context, mac).also { storage ->
            // audio effect and audio profile
            TokenHelper.setBoolean(storage, TOK.DEVICE_TOKEN_AUDIO_EFFECT, audioEffect)
            // audioProfile.value is used without a null check here, unlike the per-profile holders
            // below.
            TokenHelper.setInt(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE, audioProfile.value.uniqueID)
            // each profile settings
            audioProfileMap.forEach { pair ->
                pair.key.uniqueID.also { profileID ->
                    val profileSettings = pair.value
                    // each profile basic settings
                    profileSettings.isEqualizer.value?.also { TokenHelper.setAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_EQ_IS_EQ, it) }
                    // Stores the enum's uniqueID, which loadAudioSettings turns back into an
                    // EqualizerProfile.
                    profileSettings.eqProfile.value?.also { TokenHelper.setAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_EQ, it.uniqueID) }
                    profileSettings.isDirac.value?.also { TokenHelper.setAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_EQ_IS_DIRAC, it) }
                    profileSettings.isSurround?.also { TokenHelper.setAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_IS_SURROUND, it) }
                    profileSettings.isReverb?.also { TokenHelper.setAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_IS_REVERB, it) }
                    // Stores the enum's value field; loadAudioSettings maps it back with
                    // ReverbProfile.fromInt.
                    profileSettings.reverb?.also { TokenHelper.setAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_REVERB, it.value) }
                    profileSettings.isBassBoost.value?.also { TokenHelper.setAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_IS_BASS_BOOST, it) }
                    // A null field is skipped rather than written, so the previously stored value
                    // for that key survives the save.
                    profileSettings.bassBoostDbRatio.value?.also { TokenHelper.setAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_BASS_BOOST, it) }
                    profileSettings.isCompressor?.also { TokenHelper.setAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_IS_COMPRESS, it) }
                    profileSettings.compressor?.also { TokenHelper.setAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_COMPRESS, it) }
                    profileSettings.isVoiceClarity?.also { TokenHelper.setAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_IS_VOICE_CLARITY, it) }
                    profileSettings.voiceClarity?.also { TokenHelper.setAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_VOICE_CLARITY, it) }
                    profileSettings.isNoiseGate?.also { TokenHelper.setAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_IS_NOISE_GATE, it) }
                    profileSettings.noiseGate?.also { TokenHelper.setAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_NOISE_GATE, it) }
                    profileSettings.isPerfectVoice?.also { TokenHelper.setAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_IS_PERFECT_VOICE, it) }
                    profileSettings.perfectVoice?.also { TokenHelper.setAudioProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, TOK.DEVICE_TOKEN_AUDIO_PERFECT_VOICE, it) }
                    // each profile eq settings
                    (profileSettings.eqProfileMap ?: linkedMapOf<EqualizerProfile, FloatArray>()).also { pm ->
                        pm.forEach {
                            // Same traversal as the load side: a null eqProfileMap becomes an
                            // empty map and no band is written.
                            it.key.uniqueID.also { eqID ->
                                val eqProfileSettings = it.value
                                for (i in eqProfileSettings.indices) {
                                    // Band values are written without a null check because
                                    // FloatArray elements are primitive floats; every index of
                                    // every array is written on each save.
                                    TokenHelper.setEqProfileSettings(storage, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profileID, eqID, i, eqProfileSettings[i])
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores the proximity sensor switch, the Google Assistant switch and the voice prompt
     * language from the feature group of the store.
     */
    override fun loadFeatures(context: Context) {
        val mac = this@DeviceSettingsB301.address
        // Fallbacks differ per feature: the proximity sensor defaults on, the assistant off and
        // the language to 0; a null helper result leaves the field unchanged.
        TokenHelper.getDeviceStorage(context, mac).also { storage ->
            TokenHelper.getFeature(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_PROXIMITY_SENSOR, true)
                ?.also { isProximitySensorOn = it }

            // Same feature group key as the proximity sensor, with a separate sub-key for the
            // assistant flag.
            TokenHelper.getFeature(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_IS_GOOGLE_ASSISTANT, false)
                ?.also { isGoogleAssistantOn = it }

            // The language is kept as the stored integer; nothing here maps it to a language.
            TokenHelper.getFeature(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_VOICE_LANGUAGE, 0)
                ?.also { voicePromptLanguage = it }
        }
    }

    /**
     * Writes each feature only when its field is not null, using the same group and sub-keys that
     * loadFeatures reads.
     */
    override fun saveFeatures(context: Context) {
        val mac = this@DeviceSettingsB301.address
        TokenHelper.getDeviceStorage(context, mac).also { storage ->
            isProximitySensorOn?.also { TokenHelper.setFeature(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_PROXIMITY_SENSOR, it) }
            // A null isGoogleAssistantOn leaves the stored value untouched rather than clearing
            // it.
            isGoogleAssistantOn?.also { TokenHelper.setFeature(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_IS_GOOGLE_ASSISTANT, it) }
            voicePromptLanguage?.also { TokenHelper.setFeature(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_VOICE_LANGUAGE, it) }
        }
    }

    /**
     * Unlike the other loaders, the helper results are assigned directly, so a null result first
     * clears the field and is then replaced by the SettingsConfig.PowerSettingB301 default below.
     */
    override fun loadPowerSettings(context: Context) {
        val mac = this@DeviceSettingsB301.address
        // Idle time and low-power threshold both use 5 as the helper fallback; the prompt switch
        // falls back to false.
        TokenHelper.getDeviceStorage(context, mac).also { storage ->
            batteryIdleTime = TokenHelper.getFeature(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_POWER_IDLE_MODE, 5)
            batteryLowPowerValue = TokenHelper.getFeature(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_POWER_LOW_POWER_THRESHOLD, 5)
            batteryLowPowerSwitch = TokenHelper.getFeature(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_POWER_LOW_POWER_PROMPT, false)
            
            // Guarantees a non-null idle time after loading even if the helper returns null
            // despite its fallback.
            if (batteryIdleTime == null)
                batteryIdleTime = SettingsConfig.PowerSettingB301.deafaultBatteryIdleTime

            // Same rule for the low-power threshold: null is replaced by the configured default,
            // never left as null.
            if (batteryLowPowerValue == null)
                batteryLowPowerValue = SettingsConfig.PowerSettingB301.defaultBatteryLowPowerValue

            // After these three checks all three power fields are non-null, so savePowerSettings
            // will write each of them.
            if (batteryLowPowerSwitch == null)
                batteryLowPowerSwitch = SettingsConfig.PowerSettingB301.defaultbatteryLowPowerSwitch
        }
    }

    /**
     * Writes the power fields into the feature group under their own sub-keys; null fields are
     * skipped.
     */
    override fun savePowerSettings(context: Context) {
        val mac = this@DeviceSettingsB301.address
        TokenHelper.getDeviceStorage(context, mac).also { storage ->
            batteryIdleTime?.also { TokenHelper.setFeature(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_POWER_IDLE_MODE, it) }
            batteryLowPowerValue?.also { TokenHelper.setFeature(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_POWER_LOW_POWER_THRESHOLD, it) }
            batteryLowPowerSwitch?.also { TokenHelper.setFeature(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_POWER_LOW_POWER_PROMPT, it) }
        }
    }

    /**
     * Restores LED settings for two targets, first under the headset key and then under the case
     * key, each with an on/off switch, four brightness values, a colour, an effect colour, the
     * effect mode and per-mode custom data.
     */
    override fun loadLedSettings(context: Context) {
        val mac = this@DeviceSettingsB301.address
        TokenHelper.getDeviceStorage(context, mac).also { storage ->
            ledHeadsetSettings.also {
                // Inside also the receiver does not change, so ledEarbudStatus and the other names
                // assigned in this block resolve to members of this class and not of
                // ledHeadsetSettings.
                TokenHelper.getLedSwitch(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_IS_LED, true)?.also { ledEarbudStatus = it }
                TokenHelper.getLedBrightness(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_STATIC_BRIGHTNESS, 0)?.also { ledEarbudStaticBrightness = it }
                TokenHelper.getLedBrightness(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_BREATHING_BRIGHTNESS, 0)?.also { ledEarbudBreathingBrightness = it }
                TokenHelper.getLedBrightness(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_COLOR_CYCLE_BRIGHTNESS, 0)?.also { ledEarbudColorCycleBrightness = it }
                TokenHelper.getLedBrightness(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_STROBING_BRIGHTNESS, 0)?.also { ledEarbudStrobingBrightness = it }
                // The colour is read with a Long fallback of 0L, while the custom colours below
                // use an Int fallback.
                TokenHelper.getLedColor(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_EARBUDS_COLOR, 0L)?.also { ledEarbudsColor = it }
                // The stored integer is converted with LedEffectStatus.valueOf and assigned
                // directly, without a null check on the converted value.
                TokenHelper.getLedEffectMode(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_COLOR, 0)?.also { ledEarbudEffect = LedEffectStatus.valueOf(it) }
                // Fallback -1 marks the mode entry; the per-mode custom colours, custom flag and
                // effect pointer are only loaded when this helper returns a non-null mode.
                TokenHelper.getLedEffectMode(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_MODE, -1)?.also {
                    ledHeadsetSettings.effectMode = LightingProfile.fromUniqueID(it)
                    // Modes are addressed by their position in the modes list, so reordering that
                    // list would make stored data load into different modes.
                    ledHeadsetSettings.modes.forEachIndexed { index, lightingEffect ->
                        lightingEffect.customColors.forEachIndexed { iColor, _ ->
                            TokenHelper.getLedEffectModeIndexC(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, index, TOK.DEVICE_TOKEN_FEATURE_LED_CUSTOM, iColor, 0)?.also { updatedColor ->
                                lightingEffect.customColors[iColor] = updatedColor
                            }
                        }
                        // Each mode's custom flag and effect pointer are stored under the mode
                        // index, next to its custom colours.
                        TokenHelper.getLedEffectModeIndex(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, index, TOK.DEVICE_TOKEN_FEATURE_LED_IS_CUSTOM, false)?.also { lightingEffect.isCustom = it }
                        TokenHelper.getLedEffectModeIndex(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, index, TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_POINTER, 0)?.also { lightingEffect.effectPointer = it }
                    }
                }
            }

            // Repeats the headset steps under the case key; assignments again go to the same class
            // members as in the headset block.
            ledCaseSettings.also {
                TokenHelper.getLedSwitch(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, TOK.DEVICE_TOKEN_FEATURE_LED_IS_LED, true)?.also { ledEarbudStatus = it }
                TokenHelper.getLedBrightness(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, TOK.DEVICE_TOKEN_FEATURE_LED_STATIC_BRIGHTNESS, 0)?.also { ledEarbudStaticBrightness = it }
                TokenHelper.getLedBrightness(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, TOK.DEVICE_TOKEN_FEATURE_LED_BREATHING_BRIGHTNESS, 0)?.also { ledEarbudBreathingBrightness = it }
                TokenHelper.getLedBrightness(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, TOK.DEVICE_TOKEN_FEATURE_LED_COLOR_CYCLE_BRIGHTNESS, 0)?.also { ledEarbudColorCycleBrightness = it }
                TokenHelper.getLedBrightness(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, TOK.DEVICE_TOKEN_FEATURE_LED_STROBING_BRIGHTNESS, 0)?.also { ledEarbudStrobingBrightness = it }
                TokenHelper.getLedEffectMode(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_COLOR, 0)?.also { ledEarbudEffect = LedEffectStatus.valueOf(it) }
                // As for the headset, the case's per-mode data is only restored when an effect
                // mode value comes back from the helper.
                TokenHelper.getLedEffectMode(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_MODE, -1)?.also {
                    ledCaseSettings.effectMode = LightingProfile.fromUniqueID(it)
                    ledCaseSettings.modes.forEachIndexed { index, lightingEffect ->
                        lightingEffect.customColors.forEachIndexed { iColor, _ ->
                            TokenHelper.getLedEffectModeIndexC(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, index, TOK.DEVICE_TOKEN_FEATURE_LED_CUSTOM, iColor, 0)?.also { updatedColor ->
                                lightingEffect.customColors[iColor] = updatedColor
                            }
                        }
                        TokenHelper.getLedEffectModeIndex(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, index, TOK.DEVICE_TOKEN_FEATURE_LED_IS_CUSTOM, false)?.also { lightingEffect.isCustom = it }
                        TokenHelper.getLedEffectModeIndex(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, index, TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_POINTER, 0)?.also { lightingEffect.effectPointer = it }
                    }
                }
            }
        }
    }

    /**
     * Writes LED settings for the headset and then the case, mirroring loadLedSettings key for
     * key.
     */
    override fun saveLedSettings(context: Context) {
        val mac = this@DeviceSettingsB301.address
        TokenHelper.getDeviceStorage(context, mac).also { storage ->
            ledHeadsetSettings.also {
                // Switch, brightness, colour and effect colour are skipped when null; effect mode
                // and per-mode data below are written unconditionally.
                ledEarbudStatus?.also {
                    TokenHelper.setLedSwitch(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_IS_LED, it)
                }
                ledEarbudStaticBrightness?.also {
                    TokenHelper.setLedBrightness(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_STATIC_BRIGHTNESS, it)
                }
                ledEarbudBreathingBrightness?.also {
                    TokenHelper.setLedBrightness(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_BREATHING_BRIGHTNESS, it)
                }
                ledEarbudColorCycleBrightness?.also {
                    TokenHelper.setLedBrightness(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_COLOR_CYCLE_BRIGHTNESS, it)
                }
                ledEarbudStrobingBrightness?.also {
                    TokenHelper.setLedBrightness(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_STROBING_BRIGHTNESS, it)
                }
                ledEarbudsColor?.also {
                    TokenHelper.setLedColor(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_EARBUDS_COLOR, it)
                }
                ledEarbudEffect?.also {
                    TokenHelper.setLedEffectMode(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_COLOR, it.value)
                }
                // The effect mode is stored as uniqueID and read back with
                // LightingProfile.fromUniqueID.
                TokenHelper.setLedEffectMode(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_MODE, ledHeadsetSettings.effectMode.uniqueID)
                // Every custom colour of every mode is written under its mode index and colour
                // index, each converted with toInt before storing.
                ledHeadsetSettings.modes.forEachIndexed { index, lightingEffect ->
                    lightingEffect.customColors.forEachIndexed { iColor, color ->
                        TokenHelper.setLedEffectModeIndexC(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, index, TOK.DEVICE_TOKEN_FEATURE_LED_CUSTOM, iColor, color.toInt())
                    }
                    // The custom flag and effect pointer are written for each mode even when the
                    // mode is not the selected one.
                    TokenHelper.setLedEffectModeIndex(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, index, TOK.DEVICE_TOKEN_FEATURE_LED_IS_CUSTOM, lightingEffect.isCustom)
                    TokenHelper.setLedEffectModeIndex(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, index, TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_POINTER, lightingEffect.effectPointer)
                }
            }

            // Same writes as the headset block but under the case key, taking values from the same
            // class members.
            ledCaseSettings.also {
                ledEarbudStatus?.also {
                    TokenHelper.setLedSwitch(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, TOK.DEVICE_TOKEN_FEATURE_LED_IS_LED, it)
                }
                ledEarbudStaticBrightness?.also {
                    TokenHelper.setLedBrightness(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, TOK.DEVICE_TOKEN_FEATURE_LED_STATIC_BRIGHTNESS, it)
                }
                ledEarbudBreathingBrightness?.also {
                    TokenHelper.setLedBrightness(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, TOK.DEVICE_TOKEN_FEATURE_LED_BREATHING_BRIGHTNESS, it)
                }
                ledEarbudColorCycleBrightness?.also {
                    TokenHelper.setLedBrightness(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, TOK.DEVICE_TOKEN_FEATURE_LED_COLOR_CYCLE_BRIGHTNESS, it)
                }
                ledEarbudStrobingBrightness?.also {
                    TokenHelper.setLedBrightness(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, TOK.DEVICE_TOKEN_FEATURE_LED_STROBING_BRIGHTNESS, it)
                }
                ledEarbudEffect?.also {
                    TokenHelper.setLedEffectMode(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_COLOR, it.value)
                }
                // Case effect mode is written without a null check, like the headset one.
                TokenHelper.setLedEffectMode(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_MODE, ledCaseSettings.effectMode.uniqueID)
                ledCaseSettings.modes.forEachIndexed { index, lightingEffect ->
                    lightingEffect.customColors.forEachIndexed { iColor, color ->
                        TokenHelper.setLedEffectModeIndexC(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, index, TOK.DEVICE_TOKEN_FEATURE_LED_CUSTOM, iColor, color.toInt())
                    }
                    TokenHelper.setLedEffectModeIndex(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, index, TOK.DEVICE_TOKEN_FEATURE_LED_IS_CUSTOM, lightingEffect.isCustom)
                    TokenHelper.setLedEffectModeIndex(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CASE, index, TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_POINTER, lightingEffect.effectPointer)
                }
            }
        }
    }

    /**
     * Restores the function assigned to each of the twelve gestures, six on the left and six on
     * the right, each keyed by that gesture's GestureStatus value inside the gesture group.
     */
    override fun loadGestureSettings(context: Context) {
        val mac = this@DeviceSettingsB301.address
        TokenHelper.getDeviceStorage(context, mac).also { storage ->
            TokenHelper.getGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_TAP_ONCE.value, 0)?.also { GestureFunctionStatus.valueOf(it)?.also { status -> gestureLeftTapOnce = status } }
            // Two null checks apply: a null helper result or a stored integer that
            // GestureFunctionStatus.valueOf does not map leaves the gesture's current function
            // unchanged.
            TokenHelper.getGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_TAP_TWICE.value, 0)?.also { GestureFunctionStatus.valueOf(it)?.also { status -> gestureLeftTapTwice = status } }
            TokenHelper.getGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_TAP_3_TIMES.value, 0)?.also { GestureFunctionStatus.valueOf(it)?.also { status -> gestureLeftTap3Times = status } }
            TokenHelper.getGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_HOLD_1_SEC.value, 0)?.also { GestureFunctionStatus.valueOf(it)?.also { status -> gestureLeftHold1Sec = status } }
            TokenHelper.getGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_HOLD_2_SEC.value, 0)?.also { GestureFunctionStatus.valueOf(it)?.also { status -> gestureLeftHold2Sec = status } }
            TokenHelper.getGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_HOLD_5_SEC.value, 0)?.also { GestureFunctionStatus.valueOf(it)?.also { status -> gestureLeftHold5Sec = status } }
            TokenHelper.getGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_TAP_ONCE.value, 0)?.also { GestureFunctionStatus.valueOf(it)?.also { status -> gestureRightTapOnce = status } }
            TokenHelper.getGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_TAP_TWICE.value, 0)?.also { GestureFunctionStatus.valueOf(it)?.also { status -> gestureRightTapTwice = status } }
            TokenHelper.getGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_TAP_3_TIMES.value, 0)?.also { GestureFunctionStatus.valueOf(it)?.also { status -> gestureRightTap3Times = status } }
            TokenHelper.getGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_HOLD_1_SEC.value, 0)?.also { GestureFunctionStatus.valueOf(it)?.also { status -> gestureRightHold1Sec = status } }
            TokenHelper.getGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_HOLD_2_SEC.value, 0)?.also { GestureFunctionStatus.valueOf(it)?.also { status -> gestureRightHold2Sec = status } }
            TokenHelper.getGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_HOLD_5_SEC.value, 0)?.also { GestureFunctionStatus.valueOf(it)?.also { status -> gestureRightHold5Sec = status } }
        }
    }

    /**
     * Writes each non-null gesture function as its integer value under the matching GestureStatus
     * key, so load and save must keep using the same GestureStatus values.
     */
    override fun saveGestureSettings(context: Context) {
        val mac = this@DeviceSettingsB301.address
        TokenHelper.getDeviceStorage(context, mac).also { storage ->
            gestureLeftTapOnce?.also { TokenHelper.setGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_TAP_ONCE.value, it.value) }
            // Skipping nulls means an unset gesture keeps whatever function was stored before.
            gestureLeftTapTwice?.also { TokenHelper.setGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_TAP_TWICE.value, it.value) }
            gestureLeftTap3Times?.also { TokenHelper.setGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_TAP_3_TIMES.value, it.value) }
            gestureLeftHold1Sec?.also { TokenHelper.setGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_HOLD_1_SEC.value, it.value) }
            gestureLeftHold2Sec?.also { TokenHelper.setGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_HOLD_2_SEC.value, it.value) }
            gestureLeftHold5Sec?.also { TokenHelper.setGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_HOLD_5_SEC.value, it.value) }
            gestureRightTapOnce?.also { TokenHelper.setGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_TAP_ONCE.value, it.value) }
            gestureRightTapTwice?.also { TokenHelper.setGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_TAP_TWICE.value, it.value) }
            gestureRightTap3Times?.also { TokenHelper.setGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_TAP_3_TIMES.value, it.value) }
            gestureRightHold1Sec?.also { TokenHelper.setGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_HOLD_1_SEC.value, it.value) }
            gestureRightHold2Sec?.also { TokenHelper.setGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_HOLD_2_SEC.value, it.value) }
            gestureRightHold5Sec?.also { TokenHelper.setGestureFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_HOLD_5_SEC.value, it.value) }
        }
    }

    /**
     * Overwrites the active profile's settings object with the matching preset from
     * SettingsConfig.AudioProfileSettingsB301; it only changes memory and does not call any save
     * method, so call saveAudioSettings to persist the reset.
     */
    override fun resetAudio() {
        // Local copy of the currently selected profile, shadowing the inherited property of the
        // same name.
        val audioProfile = audioProfile.value
        // If the selected profile has no entry in audioProfileMap, nothing is reset.
        audioProfileMap[audioProfile]?.also { targetProfileSettings ->
            when(audioProfile) {
                // Each listed profile copies its own preset via cloneTo; a profile not listed
                // falls into the empty else branch and is left unchanged.
                AudioProfile.FLAT -> SettingsConfig.AudioProfileSettingsB301.FLAT.cloneTo(targetProfileSettings)
                AudioProfile.MOVIE -> SettingsConfig.AudioProfileSettingsB301.MOVIE.cloneTo(targetProfileSettings)
                AudioProfile.RACING -> SettingsConfig.AudioProfileSettingsB301.RACING.cloneTo(targetProfileSettings)
                AudioProfile.RPG -> SettingsConfig.AudioProfileSettingsB301.RPG.cloneTo(targetProfileSettings)
                AudioProfile.CUSTOMIZE -> SettingsConfig.AudioProfileSettingsB301.CUSTOMIZE.cloneTo(targetProfileSettings)
                AudioProfile.FPS -> SettingsConfig.AudioProfileSettingsB301.FPS.cloneTo(targetProfileSettings)
                else -> {}
            }
        }
    }

    /**
     * Restores whether the hotkey guide has been shown, falling back to false; a null helper
     * result leaves the field unchanged.
     */
    override fun loadHotkeyGuideSettings(context: Context) {
        val mac = this@DeviceSettingsB301.address
        TokenHelper.getDeviceStorage(context, mac).also { storage ->
            TokenHelper.getHotkeyGuideFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_HOTKEY_GUIDE, false)
                ?.also { isHotkeyGuideShowed = it }
        }
    }

    /**
     * Writes the hotkey guide flag under the same group and sub-key that loadHotkeyGuideSettings
     * reads, and only when the flag is not null.
     */
    override fun saveHotkeyGuideSettings(context: Context) {
        val mac = this@DeviceSettingsB301.address
        TokenHelper.getDeviceStorage(context, mac).also { storage ->
            isHotkeyGuideShowed?.also { TokenHelper.setHotkeyGuideFunction(storage, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_HOTKEY_GUIDE, it) }
        }
    }
}
