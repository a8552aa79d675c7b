/*
 * Persists one headset's settings in per-device storage keyed by its address, and restores audio
 * presets in memory. loadSettings and saveSettings call the group methods in a fixed order: audio,
 * features, power, LED, gestures, then hotkey guide. Each group opens storage through
 * TokenHelper.getDeviceStorage and reads or writes one TokenHelper entry per field, addressed by
 * TOK tokens plus ids or positional indices. Most loaders keep a field's current value when the
 * helper returns null, and savers skip null fields, so memory and storage stay linked through the
 * same settings fields. A value only comes back if the key parts used on save match those used on
 * load.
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
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCLevelStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.AdaptiveANCStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureFunctionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedEffectStatus

/**
 * The address handed to the base class is the same one every group method passes to
 * TokenHelper.getDeviceStorage, so two instances built with the same address open storage with the
 * same arguments and read and write the same stored entries.
 */
class DeviceSettingsR55ES(address: String, deviceType: DeviceType) : DeviceSettingsBase(address, deviceType) {
    // ANC settings of R55
    var mAncMode: ANCModeStatus? = null
    var mAncLevel: ANCLevelStatus? = null
    var mAncAdaptive: AdaptiveANCStatus? = null

    // Log
    private val TAG = DeviceSettingsR55ES::class.simpleName.toString()

    /**
     * Runs the loaders in a fixed order inside one try. If any loader throws, for example when a
     * stored value has a different type than its loader reads, the remaining loaders are skipped.
     * Fields they would have set keep their in-memory values, and the failure is only logged.
     */
    override fun loadSettings(context: Context) {
        try {
            // Audio is loaded first, so an exception while reading any audio profile stops every
            // other group from loading in this run.
            loadAudioSettings(context)
            loadFeatures(context)
            loadPowerSettings(context)
            loadLedSettings(context)
            loadGestureSettings(context)
            loadHotkeyGuideSettings(context)
            Logger.log(true, TAG, "Settings loaded")
        } catch (e: Exception) {
            // The exception is logged only in its string form and is not rethrown, so a caller
            // cannot tell a partial load from a full one.
            Logger.logE(true, TAG, "Failed to load settings: $e")
        }
    }

    /**
     * Runs the savers in the same order as the loaders, inside one try. An exception in one saver
     * skips every saver after it, while the savers before it have already run, and the failure is
     * only logged.
     */
    override fun saveSettings(context: Context) {
        try {
            saveAudioSettings(context)
            saveFeatures(context)
            savePowerSettings(context)
            saveLedSettings(context)
            saveGestureSettings(context)
            saveHotkeyGuideSettings(context)
            Logger.log(true, TAG, "Settings saved")
        } catch (e: Exception) {
            Logger.logE(true, TAG, "Failed to save settings: $e")
        }
    }

    /**
     * Reads the selected profile, then every entry of audioProfileMap, then the audioEffect flag.
     * Each per-profile value is addressed by the map token, the profile's uniqueID and a field
     * token, and its fallback argument (false, 0, 0f or 1) sets the type it is read as. A null
     * result leaves the matching field as it was.
     */
    override fun loadAudioSettings(context: Context) {
        val sharePref = TokenHelper.getDeviceStorage(context, address)
        // Inside apply, this is the storage handle passed as the first argument to every helper
        // call, and the block's return value is discarded.
        sharePref.apply {
            // The fallback id is 0. When AudioProfile.fromUniqueID yields null for the stored id,
            // audioProfile keeps its current value instead of being cleared.
            AudioProfile.fromUniqueID(
                TokenHelper.getInt(
                    this,
                    TOK.DEVICE_TOKEN_AUDIO_PROFILE,
                    0
                )
            )?.let { audioProfile.value = it }

            // Only profiles that are already keys in audioProfileMap are loaded. The loop never
            // adds entries, and each value object v is updated in place.
            for ((k, v) in audioProfileMap) {
                TokenHelper.getAudioProfileSettings(
                    this,
                    TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                    k.uniqueID,
                    TOK.DEVICE_TOKEN_AUDIO_EQ_IS_EQ,
                    false
                )?.let {
                    // Each value is read as the type of its default. A stored entry of another
                    // type throws ClassCastException, which aborts the whole loadSettings run.
                    v.isEqualizer.value = it
                }
                // The fallback 1 is an Int, so the stored equalizer id is read as an Int before it
                // is converted.
                TokenHelper.getAudioProfileSettings(
                    this,
                    TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                    k.uniqueID,
                    TOK.DEVICE_TOKEN_AUDIO_EQ,
                    1
                )?.let {
                    // The id goes through EqualizerProfile.fromUniqueID, and its result is
                    // assigned as returned.
                    v.eqProfile.value = EqualizerProfile.fromUniqueID(it)
                }
                TokenHelper.getAudioProfileSettings(
                    this,
                    TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                    k.uniqueID,
                    TOK.DEVICE_TOKEN_AUDIO_EQ_IS_DIRAC,
                    false
                )?.let {
                    v.isDirac.value = it
                }
                TokenHelper.getAudioProfileSettings(
                    this,
                    TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                    k.uniqueID,
                    TOK.DEVICE_TOKEN_AUDIO_IS_SURROUND,
                    false
                )?.let {
                    // isSurround, isReverb and the effect levels below are plain properties rather
                    // than holders with a value field, so they are assigned directly.
                    v.isSurround = it
                }
                TokenHelper.getAudioProfileSettings(
                    this,
                    TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                    k.uniqueID,
                    TOK.DEVICE_TOKEN_AUDIO_IS_REVERB,
                    false
                )?.let {
                    v.isReverb = it
                }
                TokenHelper.getAudioProfileSettings(
                    this,
                    TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                    k.uniqueID,
                    TOK.DEVICE_TOKEN_AUDIO_REVERB,
                    0
                )?.let {
                    // A stored number that ReverbProfile.fromInt does not map becomes
                    // ReverbProfile.NONE, so reverb is never set to null here. saveAudioSettings
                    // writes it back through the profile's value field.
                    v.reverb = ReverbProfile.fromInt(it) ?: ReverbProfile.NONE
                }
                TokenHelper.getAudioProfileSettings(
                    this,
                    TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                    k.uniqueID,
                    TOK.DEVICE_TOKEN_AUDIO_IS_BASS_BOOST,
                    false
                )?.let {
                    v.isBassBoost.value = it
                }
                TokenHelper.getAudioProfileSettings(
                    this,
                    TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                    k.uniqueID,
                    TOK.DEVICE_TOKEN_AUDIO_BASS_BOOST,
                    0f
                )?.let {
                    v.bassBoostDbRatio.value = it
                }
                TokenHelper.getAudioProfileSettings(
                    this,
                    TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                    k.uniqueID,
                    TOK.DEVICE_TOKEN_AUDIO_IS_COMPRESS,
                    false
                )?.let {
                    v.isCompressor = it
                }
                TokenHelper.getAudioProfileSettings(
                    this,
                    TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                    k.uniqueID,
                    TOK.DEVICE_TOKEN_AUDIO_COMPRESS,
                    0
                )?.let {
                    // The compressor level is read back as an Int because saveAudioSettings writes
                    // it as an Int.
                    v.compressor = it
                }
                TokenHelper.getAudioProfileSettings(
                    this,
                    TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                    k.uniqueID,
                    TOK.DEVICE_TOKEN_AUDIO_IS_VOICE_CLARITY,
                    false
                )?.let {
                    v.isVoiceClarity = it
                }
                TokenHelper.getAudioProfileSettings(
                    this,
                    TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                    k.uniqueID,
                    TOK.DEVICE_TOKEN_AUDIO_VOICE_CLARITY,
                    0
                )?.let {
                    // Read as an Int to match the Int written on save.
                    v.voiceClarity = it
                }
                TokenHelper.getAudioProfileSettings(
                    this,
                    TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                    k.uniqueID,
                    TOK.DEVICE_TOKEN_AUDIO_IS_NOISE_GATE,
                    false
                )?.let {
                    v.isNoiseGate = it
                }
                TokenHelper.getAudioProfileSettings(
                    this,
                    TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                    k.uniqueID,
                    TOK.DEVICE_TOKEN_AUDIO_NOISE_GATE,
                    0
                )?.let {
                    // Read as an Int to match the Int written on save.
                    v.noiseGate = it
                }
                TokenHelper.getAudioProfileSettings(
                    this,
                    TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                    k.uniqueID,
                    TOK.DEVICE_TOKEN_AUDIO_IS_PERFECT_VOICE,
                    false
                )?.let {
                    v.isPerfectVoice = it
                }
                TokenHelper.getAudioProfileSettings(
                    this,
                    TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                    k.uniqueID,
                    TOK.DEVICE_TOKEN_AUDIO_PERFECT_VOICE,
                    0
                )?.let {
                    // Read as an Int to match the Int written on save.
                    v.perfectVoice = it
                }
                // A null eqProfileMap falls back to an empty map, so the band loop does nothing
                // for that profile. Each band is addressed by the profile id, the equalizer id and
                // the band index i. The band's current value is passed as the fallback, and a
                // non-null result overwrites the band in place, so eqV must support indexed
                // assignment.
                for ((eqK, eqV) in v.eqProfileMap ?: mutableMapOf()) {
                    // Indices come from the in-memory band collection, so stored bands beyond its
                    // size are never read. For example, a 10-band collection reads indices 0 to 9
                    // only.
                    for (i in eqV.indices) {
                        TokenHelper.getEqProfileSettings(
                            this,
                            TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                            k.uniqueID,
                            eqK.uniqueID,
                            i,
                            eqV[i]
                        )?.let {
                            eqV[i] = it
                        }
                    }
                }
            }
            // Read after all profiles, with fallback true. The result is assigned directly, so
            // whatever getBoolean returns replaces the current flag.
            audioEffect =
                TokenHelper.getBoolean(this, TOK.DEVICE_TOKEN_AUDIO_EFFECT, true)
        }
    }

    /**
     * Writes the same entries that loadAudioSettings reads, starting with the audioEffect flag and
     * the selected profile, then each profile's fields and bands. A null field is skipped rather
     * than written, so the entry stored earlier for that key is left as it was.
     */
    override fun saveAudioSettings(context: Context) {
        val sharePref = TokenHelper.getDeviceStorage(context, address)
        sharePref.apply {
            TokenHelper.setBoolean(this, TOK.DEVICE_TOKEN_AUDIO_EFFECT, audioEffect)
            // audioProfile.value is used without a null check, so the selected profile's uniqueID
            // is written on every call.
            TokenHelper.setInt(
                this,
                TOK.DEVICE_TOKEN_AUDIO_PROFILE,
                audioProfile.value.uniqueID
            )
            // Profiles are keyed by k.uniqueID on both save and load. A profile whose uniqueID
            // changed between the two would be looked up under a different key.
            for ((k, v) in audioProfileMap) {
                v.isEqualizer.value?.let {
                    TokenHelper.setAudioProfileSettings(
                        this,
                        TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                        k.uniqueID,
                        TOK.DEVICE_TOKEN_AUDIO_EQ_IS_EQ,
                        it
                    )
                }
                // The equalizer profile is stored by its uniqueID, which loadAudioSettings turns
                // back into a profile with EqualizerProfile.fromUniqueID.
                v.eqProfile.value?.let {
                    TokenHelper.setAudioProfileSettings(
                        this,
                        TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                        k.uniqueID,
                        TOK.DEVICE_TOKEN_AUDIO_EQ,
                        it.uniqueID
                    )
                }
                v.isDirac.value?.let {
                    TokenHelper.setAudioProfileSettings(
                        this,
                        TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                        k.uniqueID,
                        TOK.DEVICE_TOKEN_AUDIO_EQ_IS_DIRAC,
                        it
                    )
                }
                v.isSurround?.let {
                    TokenHelper.setAudioProfileSettings(
                        this,
                        TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                        k.uniqueID,
                        TOK.DEVICE_TOKEN_AUDIO_IS_SURROUND,
                        it
                    )
                }
                v.isReverb?.let {
                    TokenHelper.setAudioProfileSettings(
                        this,
                        TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                        k.uniqueID,
                        TOK.DEVICE_TOKEN_AUDIO_IS_REVERB,
                        it
                    )
                }
                // The reverb profile is stored as its numeric value field. On load,
                // ReverbProfile.fromInt maps that number back, and an unmapped number becomes
                // NONE.
                v.reverb?.let {
                    TokenHelper.setAudioProfileSettings(
                        this,
                        TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                        k.uniqueID,
                        TOK.DEVICE_TOKEN_AUDIO_REVERB,
                        it.value
                    )
                }
                v.isBassBoost.value?.let {
                    TokenHelper.setAudioProfileSettings(
                        this,
                        TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                        k.uniqueID,
                        TOK.DEVICE_TOKEN_AUDIO_IS_BASS_BOOST,
                        it
                    )
                }
                // Kept as a Float to match the Float read on load.
                v.bassBoostDbRatio.value?.let {
                    TokenHelper.setAudioProfileSettings(
                        this,
                        TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                        k.uniqueID,
                        TOK.DEVICE_TOKEN_AUDIO_BASS_BOOST,
                        it
                    )
                }
                v.isCompressor?.let {
                    TokenHelper.setAudioProfileSettings(
                        this,
                        TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                        k.uniqueID,
                        TOK.DEVICE_TOKEN_AUDIO_IS_COMPRESS,
                        it
                    )
                }
                // The level is stored as an Int.
                v.compressor?.let {
                    TokenHelper.setAudioProfileSettings(
                        this,
                        TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                        k.uniqueID,
                        TOK.DEVICE_TOKEN_AUDIO_COMPRESS,
                        it
                    )
                }
                v.isVoiceClarity?.let {
                    TokenHelper.setAudioProfileSettings(
                        this,
                        TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                        k.uniqueID,
                        TOK.DEVICE_TOKEN_AUDIO_IS_VOICE_CLARITY,
                        it
                    )
                }
                // Stored as an Int like the other effect levels.
                v.voiceClarity?.let {
                    TokenHelper.setAudioProfileSettings(
                        this,
                        TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                        k.uniqueID,
                        TOK.DEVICE_TOKEN_AUDIO_VOICE_CLARITY,
                        it
                    )
                }
                v.isNoiseGate?.let {
                    TokenHelper.setAudioProfileSettings(
                        this,
                        TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                        k.uniqueID,
                        TOK.DEVICE_TOKEN_AUDIO_IS_NOISE_GATE,
                        it
                    )
                }
                // Stored as an Int like the other effect levels.
                v.noiseGate?.let {
                    TokenHelper.setAudioProfileSettings(
                        this,
                        TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                        k.uniqueID,
                        TOK.DEVICE_TOKEN_AUDIO_NOISE_GATE,
                        it
                    )
                }
                v.isPerfectVoice?.let {
                    TokenHelper.setAudioProfileSettings(
                        this,
                        TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                        k.uniqueID,
                        TOK.DEVICE_TOKEN_AUDIO_IS_PERFECT_VOICE,
                        it
                    )
                }
                // Stored as an Int like the other effect levels.
                v.perfectVoice?.let {
                    TokenHelper.setAudioProfileSettings(
                        this,
                        TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                        k.uniqueID,
                        TOK.DEVICE_TOKEN_AUDIO_PERFECT_VOICE,
                        it
                    )
                }
                // Every band of every equalizer profile in the map is written, with no null check
                // on the band values, using the same triple that the loader reads. For example,
                // band 3 of equalizer E in profile P goes under P.uniqueID, E.uniqueID and 3.
                for ((eqK, eqV) in v.eqProfileMap ?: mutableMapOf()) {
                    for (i in eqV.indices) {
                        TokenHelper.setEqProfileSettings(
                            this,
                            TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP,
                            k.uniqueID,
                            eqK.uniqueID,
                            i,
                            eqV[i]
                        )
                    }
                }
            }
        }
    }

    /**
     * The feature defaults are: proximity sensor on, assistant off, and voice language 0. Values
     * stored with another type throw to loadSettings.
     */
    override fun loadFeatures(context: Context) {
        val sharePref = TokenHelper.getDeviceStorage(context, address)
        sharePref.apply {
            // Each feature is addressed by the shared DEVICE_TOKEN_FEATURE group plus its own
            // sub-token, the same pair that saveFeatures uses. A null result leaves the field
            // unchanged.
            TokenHelper.getFeature(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_PROXIMITY_SENSOR,
                true
            )?.let {
                isProximitySensorOn = it
            }
            TokenHelper.getFeature(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_IS_GOOGLE_ASSISTANT,
                false
            )?.let {
                isGoogleAssistantOn = it
            }
            TokenHelper.getFeature(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_VOICE_LANGUAGE,
                0
            )?.let {
                voicePromptLanguage = it
            }
        }
    }

    /**
     * Writes only the non-null features under the same group and sub-tokens that loadFeatures
     * reads. A null field makes no write, so its stored entry stays as it was.
     */
    override fun saveFeatures(context: Context) {
        val sharePref = TokenHelper.getDeviceStorage(context, address)
        sharePref.apply {
            isProximitySensorOn?.let {
                TokenHelper.setFeature(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_PROXIMITY_SENSOR,
                    it
                )
            }
            isGoogleAssistantOn?.let {
                TokenHelper.setFeature(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_IS_GOOGLE_ASSISTANT,
                    it
                )
            }
            voicePromptLanguage?.let {
                TokenHelper.setFeature(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_VOICE_LANGUAGE,
                    it
                )
            }
        }
    }

    /**
     * Unlike the other loaders, the results are assigned directly, including null. A null result
     * goes through as it is, and the checks below then replace null with configured
     * defaults.
     */
    override fun loadPowerSettings(context: Context) {
        val sharePref = TokenHelper.getDeviceStorage(context, address)
        sharePref.apply {
            // The power values share the DEVICE_TOKEN_FEATURE group with the features and the LED
            // and gesture entries, and are told apart only by their own sub-tokens.
            batteryIdleTime = TokenHelper.getFeature(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_POWER_IDLE_MODE,
                5
            )
            batteryLowPowerValue = TokenHelper.getFeature(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_POWER_LOW_POWER_THRESHOLD,
                5
            )
            batteryLowPowerSwitch = TokenHelper.getFeature(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_POWER_LOW_POWER_PROMPT,
                false
            )

            // These checks run after all three reads, so a null from one read does not affect the
            // others. Any non-null result, including a returned fallback of 5, 5 or false, is kept
            // and never compared with the configured defaults.
            if (batteryIdleTime == null)
                batteryIdleTime = SettingsConfig.PowerSettingB301.deafaultBatteryIdleTime
            if (batteryLowPowerValue == null)
                batteryLowPowerValue = SettingsConfig.PowerSettingB301.defaultBatteryLowPowerValue
            if (batteryLowPowerSwitch == null)
                batteryLowPowerSwitch = SettingsConfig.PowerSettingB301.defaultbatteryLowPowerSwitch
        }
    }

    /**
     * Null power fields are skipped like in the other savers. Each non-null value goes under the
     * same group and sub-token that loadPowerSettings reads.
     */
    override fun savePowerSettings(context: Context) {
        val sharePref = TokenHelper.getDeviceStorage(context, address)
        sharePref.apply {
            batteryIdleTime?.let {
                TokenHelper.setFeature(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_POWER_IDLE_MODE,
                    it
                )
            }
            batteryLowPowerValue?.let {
                TokenHelper.setFeature(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_POWER_LOW_POWER_THRESHOLD,
                    it
                )
            }
            batteryLowPowerSwitch?.let {
                TokenHelper.setFeature(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_POWER_LOW_POWER_PROMPT,
                    it
                )
            }
        }
    }

    /**
     * Reads two LED groups with the same key layout, first under the headset token and then under
     * the case token. Each group reads the on/off switch (fallback true), four brightness values
     * (fallback 0) and an effect colour code; the headset group also reads the earbuds colour.
     * Only when the effect-mode read is non-null does a group go on to load its effect mode and,
     * for each of its modes, the custom colours, custom flag and effect pointer.
     */
    override fun loadLedSettings(context: Context) {
        val sharePref = TokenHelper.getDeviceStorage(context, address)
        sharePref.apply {
            // headset refers to ledHeadsetSettings, whose effectMode and modes are changed in
            // place below.
            val headset = ledHeadsetSettings
            TokenHelper.getLedSwitch(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                TOK.DEVICE_TOKEN_FEATURE_LED_IS_LED,
                true
            )?.let {
                ledEarbudStatus = it
            }
            TokenHelper.getLedBrightness(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                TOK.DEVICE_TOKEN_FEATURE_LED_STATIC_BRIGHTNESS,
                0
            )?.let {
                ledEarbudStaticBrightness = it
            }
            TokenHelper.getLedBrightness(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                TOK.DEVICE_TOKEN_FEATURE_LED_BREATHING_BRIGHTNESS,
                0
            )?.let {
                ledEarbudBreathingBrightness = it
            }
            TokenHelper.getLedBrightness(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                TOK.DEVICE_TOKEN_FEATURE_LED_COLOR_CYCLE_BRIGHTNESS,
                0
            )?.let {
                ledEarbudColorCycleBrightness = it
            }
            TokenHelper.getLedBrightness(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                TOK.DEVICE_TOKEN_FEATURE_LED_STROBING_BRIGHTNESS,
                0
            )?.let {
                ledEarbudStrobingBrightness = it
            }
            // The 0L fallback makes this colour read a Long rather than an Int.
            TokenHelper.getLedColor(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                TOK.DEVICE_TOKEN_FEATURE_LED_EARBUDS_COLOR,
                0L
            )?.let {
                ledEarbudsColor = it
            }
            TokenHelper.getLedEffectMode(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_COLOR,
                0
            )?.let {
                // The stored number is converted with LedEffectStatus.valueOf. saveLedSettings
                // stores this status as its value field under the same key.
                ledEarbudEffect = LedEffectStatus.valueOf(it)
            }
            // The fallback is -1. The also block runs only when this result is non-null, and it
            // holds all the per-mode reads. A null result therefore leaves the effect mode and
            // every mode's custom colours, flag and pointer untouched.
            TokenHelper.getLedEffectMode(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_MODE,
                -1
            )?.also {
                // LightingProfile.fromUniqueID turns the stored id back into a profile;
                // saveLedSettings writes effectMode.uniqueID under the same key.
                headset.effectMode = LightingProfile.fromUniqueID(it)
                // Modes are addressed by their position in headset.modes, so reordering or
                // resizing that collection changes which stored entry each mode receives. For
                // example, the third mode reads modeIndex 2.
                var modeIndex = 0
                for (modes in headset.modes) {
                    var colorIndex = 0
                    // Each colour slot is looked up by modeIndex and colorIndex with fallback 0,
                    // and a non-null result replaces that slot in place. Slots past the
                    // collection's size are never read.
                    for (c in modes.customColors) {
                        TokenHelper.getLedEffectModeIndexC(
                            this,
                            TOK.DEVICE_TOKEN_FEATURE,
                            TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                            modeIndex,
                            TOK.DEVICE_TOKEN_FEATURE_LED_CUSTOM,
                            colorIndex,
                            0
                        )?.let {
                            // Inside this let, it is the colour result, which shadows the mode id
                            // of the enclosing also block.
                            modes.customColors[colorIndex] = it
                        }
                        colorIndex++
                    }
                    TokenHelper.getLedEffectModeIndex(
                        this,
                        TOK.DEVICE_TOKEN_FEATURE,
                        TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                        modeIndex,
                        TOK.DEVICE_TOKEN_FEATURE_LED_IS_CUSTOM,
                        false
                    )?.let {
                        modes.isCustom = it
                    }
                    TokenHelper.getLedEffectModeIndex(
                        this,
                        TOK.DEVICE_TOKEN_FEATURE,
                        TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                        modeIndex,
                        TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_POINTER,
                        0
                    )?.let {
                        modes.effectPointer = it
                    }
                    modeIndex++
                }
            }
        }

        // Repeats the headset reads under the case token, with the effect mode and the per-mode
        // entries going into ledCaseSettings.
        sharePref.apply {
            val case = ledCaseSettings
            TokenHelper.getLedSwitch(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                TOK.DEVICE_TOKEN_FEATURE_LED_IS_LED,
                true
            )?.let {
                ledEarbudStatus = it
            }
            TokenHelper.getLedBrightness(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                TOK.DEVICE_TOKEN_FEATURE_LED_STATIC_BRIGHTNESS,
                0
            )?.let {
                ledEarbudStaticBrightness = it
            }
            TokenHelper.getLedBrightness(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                TOK.DEVICE_TOKEN_FEATURE_LED_BREATHING_BRIGHTNESS,
                0
            )?.let {
                ledEarbudBreathingBrightness = it
            }
            TokenHelper.getLedBrightness(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                TOK.DEVICE_TOKEN_FEATURE_LED_COLOR_CYCLE_BRIGHTNESS,
                0
            )?.let {
                ledEarbudColorCycleBrightness = it
            }
            TokenHelper.getLedBrightness(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                TOK.DEVICE_TOKEN_FEATURE_LED_STROBING_BRIGHTNESS,
                0
            )?.let {
                ledEarbudStrobingBrightness = it
            }
            TokenHelper.getLedEffectMode(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_COLOR,
                0
            )?.let {
                ledEarbudEffect = LedEffectStatus.valueOf(it)
            }
            TokenHelper.getLedEffectMode(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_MODE,
                -1
            )?.also {
                // Sets the case effect mode from the id stored under the case token, then loads
                // the case modes by position in the same way as the headset modes.
                case.effectMode = LightingProfile.fromUniqueID(it)
                var modeIndex = 0
                for (modes in case.modes) {
                    var colorIndex = 0
                    for (c in modes.customColors) {
                        TokenHelper.getLedEffectModeIndexC(
                            this,
                            TOK.DEVICE_TOKEN_FEATURE,
                            TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                            modeIndex,
                            TOK.DEVICE_TOKEN_FEATURE_LED_CUSTOM,
                            colorIndex,
                            0
                        )?.let {
                            modes.customColors[colorIndex] = it
                        }
                        colorIndex++
                    }
                    TokenHelper.getLedEffectModeIndex(
                        this,
                        TOK.DEVICE_TOKEN_FEATURE,
                        TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                        modeIndex,
                        TOK.DEVICE_TOKEN_FEATURE_LED_IS_CUSTOM,
                        false
                    )?.let {
                        modes.isCustom = it
                    }
                    TokenHelper.getLedEffectModeIndex(
                        this,
                        TOK.DEVICE_TOKEN_FEATURE,
                        TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                        modeIndex,
                        TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_POINTER,
                        0
                    )?.let {
                        modes.effectPointer = it
                    }
                    modeIndex++
                }
            }
        }
    }

    /**
     * Writes the two LED groups in the same order and with the same key parts that loadLedSettings
     * reads. Nullable scalar fields are skipped when null. The effect mode and every mode's custom
     * colours, custom flag and effect pointer are written unconditionally for both groups.
     */
    override fun saveLedSettings(context: Context) {
        val sharePref = TokenHelper.getDeviceStorage(context, address)
        sharePref.apply {
            val headset = ledHeadsetSettings
            ledEarbudStatus?.let {
                TokenHelper.setLedSwitch(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                    TOK.DEVICE_TOKEN_FEATURE_LED_IS_LED,
                    it
                )
            }
            ledEarbudStaticBrightness?.let {
                TokenHelper.setLedBrightness(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                    TOK.DEVICE_TOKEN_FEATURE_LED_STATIC_BRIGHTNESS,
                    it
                )
            }
            ledEarbudBreathingBrightness?.let {
                TokenHelper.setLedBrightness(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                    TOK.DEVICE_TOKEN_FEATURE_LED_BREATHING_BRIGHTNESS,
                    it
                )
            }
            ledEarbudColorCycleBrightness?.let {
                TokenHelper.setLedBrightness(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                    TOK.DEVICE_TOKEN_FEATURE_LED_COLOR_CYCLE_BRIGHTNESS,
                    it
                )
            }
            ledEarbudStrobingBrightness?.let {
                TokenHelper.setLedBrightness(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                    TOK.DEVICE_TOKEN_FEATURE_LED_STROBING_BRIGHTNESS,
                    it
                )
            }
            ledEarbudsColor?.let {
                TokenHelper.setLedColor(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                    TOK.DEVICE_TOKEN_FEATURE_LED_EARBUDS_COLOR,
                    it
                )
            }
            // The effect status is stored as its value field, the number that loadLedSettings
            // passes to LedEffectStatus.valueOf.
            ledEarbudEffect?.let {
                TokenHelper.setLedEffectMode(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                    TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_COLOR,
                    it.value
                )
            }
            // Written without a null check, so effectMode.uniqueID replaces the stored id on every
            // save. On load, a non-null result for this key is what allows the per-mode entries
            // below to be read at all.
            TokenHelper.setLedEffectMode(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_MODE,
                headset.effectMode.uniqueID
            )
            // modeIndex counts positions in headset.modes. Modes must keep the same order as on
            // load for each one to get its own entries back.
            var modeIndex = 0
            for (modes in headset.modes) {
                var colorIndex = 0
                for (c in modes.customColors) {
                    // colorIndex++ passes the current index and then increments it, so each mode's
                    // first colour is stored at index 0 and its second at index 1, as the loader
                    // expects.
                    TokenHelper.setLedEffectModeIndexC(
                        this,
                        TOK.DEVICE_TOKEN_FEATURE,
                        TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                        modeIndex,
                        TOK.DEVICE_TOKEN_FEATURE_LED_CUSTOM,
                        colorIndex++,
                        c
                    )
                }
                TokenHelper.setLedEffectModeIndex(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                    modeIndex,
                    TOK.DEVICE_TOKEN_FEATURE_LED_IS_CUSTOM,
                    modes.isCustom
                )
                TokenHelper.setLedEffectModeIndex(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET,
                    modeIndex,
                    TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_POINTER,
                    modes.effectPointer
                )
                modeIndex++
            }
        }

        // Repeats the headset writes under the case token, with the effect mode and the per-mode
        // entries taken from ledCaseSettings.
        sharePref.apply {
            val case = ledCaseSettings
            ledEarbudStatus?.let {
                TokenHelper.setLedSwitch(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_IS_LED,
                    it
                )
            }
            ledEarbudStaticBrightness?.let {
                TokenHelper.setLedBrightness(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_STATIC_BRIGHTNESS,
                    it
                )
            }
            ledEarbudBreathingBrightness?.let {
                TokenHelper.setLedBrightness(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_BREATHING_BRIGHTNESS,
                    it
                )
            }
            ledEarbudColorCycleBrightness?.let {
                TokenHelper.setLedBrightness(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_COLOR_CYCLE_BRIGHTNESS,
                    it
                )
            }
            ledEarbudStrobingBrightness?.let {
                TokenHelper.setLedBrightness(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_STROBING_BRIGHTNESS,
                    it
                )
            }
            ledEarbudEffect?.let {
                TokenHelper.setLedEffectMode(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_COLOR,
                    it.value
                )
            }
            TokenHelper.setLedEffectMode(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_MODE,
                case.effectMode.uniqueID
            )
            // A fresh counter starts again at 0 for the case modes, because the case token already
            // separates these keys from the headset ones.
            var modeIndex = 0
            for (modes in case.modes) {
                var colorIndex = 0
                for (c in modes.customColors) {
                    TokenHelper.setLedEffectModeIndexC(
                        this,
                        TOK.DEVICE_TOKEN_FEATURE,
                        TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                        modeIndex,
                        TOK.DEVICE_TOKEN_FEATURE_LED_CUSTOM,
                        colorIndex++,
                        c
                    )
                }
                TokenHelper.setLedEffectModeIndex(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                    modeIndex,
                    TOK.DEVICE_TOKEN_FEATURE_LED_IS_CUSTOM,
                    modes.isCustom
                )
                TokenHelper.setLedEffectModeIndex(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_LED_CASE,
                    modeIndex,
                    TOK.DEVICE_TOKEN_FEATURE_LED_EFFECT_POINTER,
                    modes.effectPointer
                )
                modeIndex++
            }
        }
    }

    /**
     * Reads the function code of twelve gestures, six per side, each addressed by the gesture
     * token plus the gesture's GestureStatus value, with fallback 0. The code is mapped with
     * GestureFunctionStatus.valueOf. A gesture keeps its current function when the helper result
     * is null or when valueOf returns null for that code.
     */
    override fun loadGestureSettings(context: Context) {
        val sharePref = TokenHelper.getDeviceStorage(context, address)
        sharePref.apply {
            TokenHelper.getGestureFunction(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                GestureStatus.LEFT_TAP_ONCE.value,
                0
            )?.also {
                GestureFunctionStatus.valueOf(it)?.let {
                    gestureLeftTapOnce = it
                }
            }
            TokenHelper.getGestureFunction(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                GestureStatus.LEFT_TAP_TWICE.value,
                0
            )?.also {
                GestureFunctionStatus.valueOf(it)?.let {
                    gestureLeftTapTwice = it
                }
            }
            TokenHelper.getGestureFunction(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                GestureStatus.LEFT_TAP_3_TIMES.value,
                0
            )?.also {
                GestureFunctionStatus.valueOf(it)?.let {
                    gestureLeftTap3Times = it
                }
            }
            TokenHelper.getGestureFunction(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                GestureStatus.LEFT_HOLD_1_SEC.value,
                0
            )?.also {
                GestureFunctionStatus.valueOf(it)?.let {
                    gestureLeftHold1Sec = it
                }
            }
            TokenHelper.getGestureFunction(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                GestureStatus.LEFT_HOLD_2_SEC.value,
                0
            )?.also {
                GestureFunctionStatus.valueOf(it)?.let {
                    gestureLeftHold2Sec = it
                }
            }
            TokenHelper.getGestureFunction(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                GestureStatus.LEFT_HOLD_5_SEC.value,
                0
            )?.also {
                GestureFunctionStatus.valueOf(it)?.let {
                    gestureLeftHold5Sec = it
                }
            }

            // The right-side gestures follow the same pattern, using the RIGHT_ values of
            // GestureStatus as the key part.
            TokenHelper.getGestureFunction(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                GestureStatus.RIGHT_TAP_ONCE.value,
                0
            )?.also {
                GestureFunctionStatus.valueOf(it)?.let {
                    gestureRightTapOnce = it
                }
            }
            TokenHelper.getGestureFunction(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                GestureStatus.RIGHT_TAP_TWICE.value,
                0
            )?.also {
                GestureFunctionStatus.valueOf(it)?.let {
                    gestureRightTapTwice = it
                }
            }
            TokenHelper.getGestureFunction(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                GestureStatus.RIGHT_TAP_3_TIMES.value,
                0
            )?.also {
                GestureFunctionStatus.valueOf(it)?.let {
                    gestureRightTap3Times = it
                }
            }
            TokenHelper.getGestureFunction(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                GestureStatus.RIGHT_HOLD_1_SEC.value,
                0
            )?.also {
                GestureFunctionStatus.valueOf(it)?.let {
                    gestureRightHold1Sec = it
                }
            }
            TokenHelper.getGestureFunction(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                GestureStatus.RIGHT_HOLD_2_SEC.value,
                0
            )?.also {
                GestureFunctionStatus.valueOf(it)?.let {
                    gestureRightHold2Sec = it
                }
            }
            TokenHelper.getGestureFunction(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                GestureStatus.RIGHT_HOLD_5_SEC.value,
                0
            )?.also {
                GestureFunctionStatus.valueOf(it)?.let {
                    gestureRightHold5Sec = it
                }
            }
        }
    }

    /**
     * Stores each non-null gesture's function as its value field under that gesture's
     * GestureStatus value. This is the same key the loader reads, in the form
     * GestureFunctionStatus.valueOf reads back. Null gestures are skipped, so their stored codes
     * stay as they were.
     */
    override fun saveGestureSettings(context: Context) {
        val sharePref = TokenHelper.getDeviceStorage(context, address)
        sharePref.apply {
            gestureLeftTapOnce?.let {
                TokenHelper.setGestureFunction(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                    GestureStatus.LEFT_TAP_ONCE.value,
                    it.value
                )
            }
            gestureLeftTapTwice?.let {
                TokenHelper.setGestureFunction(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                    GestureStatus.LEFT_TAP_TWICE.value,
                    it.value
                )
            }
            gestureLeftTap3Times?.let {
                TokenHelper.setGestureFunction(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                    GestureStatus.LEFT_TAP_3_TIMES.value,
                    it.value
                )
            }
            gestureLeftHold1Sec?.let {
                TokenHelper.setGestureFunction(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                    GestureStatus.LEFT_HOLD_1_SEC.value,
                    it.value
                )
            }
            gestureLeftHold2Sec?.let {
                TokenHelper.setGestureFunction(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                    GestureStatus.LEFT_HOLD_2_SEC.value,
                    it.value
                )
            }
            gestureLeftHold5Sec?.let {
                TokenHelper.setGestureFunction(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                    GestureStatus.LEFT_HOLD_5_SEC.value,
                    it.value
                )
            }
            gestureRightTapOnce?.let {
                TokenHelper.setGestureFunction(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                    GestureStatus.RIGHT_TAP_ONCE.value,
                    it.value
                )
            }
            gestureRightTapTwice?.let {
                TokenHelper.setGestureFunction(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                    GestureStatus.RIGHT_TAP_TWICE.value,
                    it.value
                )
            }
            gestureRightTap3Times?.let {
                TokenHelper.setGestureFunction(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                    GestureStatus.RIGHT_TAP_3_TIMES.value,
                    it.value
                )
            }
            gestureRightHold1Sec?.let {
                TokenHelper.setGestureFunction(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                    GestureStatus.RIGHT_HOLD_1_SEC.value,
                    it.value
                )
            }
            gestureRightHold2Sec?.let {
                TokenHelper.setGestureFunction(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                    GestureStatus.RIGHT_HOLD_2_SEC.value,
                    it.value
                )
            }
            gestureRightHold5Sec?.let {
                TokenHelper.setGestureFunction(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_GESTURE,
                    GestureStatus.RIGHT_HOLD_5_SEC.value,
                    it.value
                )
            }
        }
    }

    /**
     * Resets only the entry of the currently selected profile, by calling cloneTo on the matching
     * SettingsConfig.AudioProfileSettingsB301 preset with that entry as the argument. The method
     * makes no storage call itself, so keeping the reset across loads needs a separate
     * saveAudioSettings call.
     */
    override fun resetAudio() {
        audioProfileMap[audioProfile.value]?.let {
            // Six profiles are matched. Any other value of audioProfile reaches the empty else
            // branch, and a profile with no entry in audioProfileMap never reaches this when at
            // all; in both cases nothing changes.
            when(audioProfile.value){
                AudioProfile.FLAT-> SettingsConfig.AudioProfileSettingsB301.FLAT.cloneTo(it)
                AudioProfile.MOVIE-> SettingsConfig.AudioProfileSettingsB301.MOVIE.cloneTo(it)
                AudioProfile.RACING-> SettingsConfig.AudioProfileSettingsB301.RACING.cloneTo(it)
                AudioProfile.RPG-> SettingsConfig.AudioProfileSettingsB301.RPG.cloneTo(it)
                AudioProfile.FPS-> SettingsConfig.AudioProfileSettingsB301.FPS.cloneTo(it)
                AudioProfile.CUSTOMIZE-> SettingsConfig.AudioProfileSettingsB301.CUSTOMIZE.cloneTo(it)
                else -> {}
            }
        }
    }

    /**
     * Reads a single flag with fallback false, and a null result leaves isHotkeyGuideShowed
     * unchanged. This loader runs last in loadSettings, so it is skipped whenever any earlier
     * loader throws.
     */
    override fun loadHotkeyGuideSettings(context: Context) {
        val sharePref = TokenHelper.getDeviceStorage(context, address)
        sharePref.apply {
            TokenHelper.getHotkeyGuideFunction(
                this,
                TOK.DEVICE_TOKEN_FEATURE,
                TOK.DEVICE_TOKEN_FEATURE_HOTKEY_GUIDE,
                false
            )?.also {
                isHotkeyGuideShowed = it
            }
        }
    }

    /**
     * Writes the flag under the same feature and hotkey-guide tokens that the loader reads, and
     * skips the write when the flag is null.
     */
    override fun saveHotkeyGuideSettings(context: Context) {
        val sharePref = TokenHelper.getDeviceStorage(context, address)
        sharePref.apply {
            isHotkeyGuideShowed?.let {
                TokenHelper.setHotkeyGuideFunction(
                    this,
                    TOK.DEVICE_TOKEN_FEATURE,
                    TOK.DEVICE_TOKEN_FEATURE_HOTKEY_GUIDE,
                    it
                )
            }
        }
    }
}
