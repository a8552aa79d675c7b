/*
 * Holds the Compose-observable settings state for one device and persists part of it to per-device
 * storage, which it gets from TokenHelper.getDeviceStorage using the device address. Each load
 * method reads stored values through TokenHelper. For some fields it keeps the current value when
 * the helper returns null. It then replaces any field that is still null with a SettingsConfig
 * default. Each save method writes only non-null fields, so a null field leaves its earlier stored
 * value untouched. loadSettings and saveSettings run the LED and hotkey guide steps together
 * inside one try/catch. Features, power, gestures and audio each have their own entry points.
 * resetAudio restores the selected profile from the same SettingsConfig sources that filled
 * audioProfileMap.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device.model

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioProfileSettings
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.device.Effect
import com.teltario.armourycrate.asusheadsetlibrary_core.device.MultiPointDevice
import com.teltario.armourycrate.asusheadsetlibrary_core.device.SettingsConfig
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TOK
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.A2DPInformationStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingCaseStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureFunctionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedEffectStatus

/**
 * The class is open so it can be extended. The address it receives selects the storage used by
 * every load and save method. Every state field starts with a fixed value that the load methods
 * may later overwrite.
 */
open class DeviceSettingsO701(address: String, deviceType: DeviceType) : DeviceSettingsBase(address, deviceType) {
    /**
     * The tag comes from the DeviceSettingsO701 class literal, not from this::class, so subclasses
     * log under this same tag.
     */
    private val TAG: String = DeviceSettingsO701::class.simpleName.toString()


    //// Hotkey Guide
    override var isHotkeyGuideShowed: Boolean? by mutableStateOf(false)

    //// Device Firmware Version
    override var versionFwServer by mutableStateOf<List<Int>?>(emptyList())
    /**
     * Starts at NO. No method here loads or saves it.
     */
    override var a2dpCodec: A2DPInformationStatus? by mutableStateOf(A2DPInformationStatus.NO)
    /**
     * The version lists start empty rather than null, and none of them is persisted by this class.
     */
    override var versionEarbud by mutableStateOf<List<Int>?>(emptyList())
    override var versionDongle by mutableStateOf<List<Int>?>(emptyList())
    override var versionCase by mutableStateOf<List<Int>?>(emptyList())

    //// Battery
    override var batteryHighConsumption: Boolean? by mutableStateOf(false)
    /**
     * Starts at 5, the same number that loadPowerSettings passes to the helper as its fallback
     * argument.
     */
    override var batteryIdleTime by mutableStateOf<Int?>(5)
    /**
     * Starts at 20, the same number that loadPowerSettings passes as its fallback argument.
     */
    override var batteryLowPowerValue by mutableStateOf<Int?>(20)
    /**
     * Starts true, but loadPowerSettings passes false as the fallback and assigns whatever the
     * helper returns, so the value after loading may not match this starting value.
     */
    override var batteryLowPowerSwitch: Boolean? by mutableStateOf(true)
    /**
     * Battery levels start at 0 and are never written to storage here.
     */
    override var batteryLeft: Int? by mutableStateOf(0)
    override var batteryRight: Int? by mutableStateOf(0)
    override var batteryCase: Int? by mutableStateOf(0)


    //// Charging
    override var earbudsChargingStatus: ChargingStatus? by mutableStateOf(ChargingStatus.NOT_CHARGED)
    /**
     * Like earbudsChargingStatus, this starts at NOT_CHARGED and is not persisted.
     */
    override var caseChargingStatus: ChargingCaseStatus? by mutableStateOf(ChargingCaseStatus.NOT_CHARGED)

    //// Device Status
    override var isEarbudsDisconnected: Boolean? by mutableStateOf(false)
    /**
     * Runtime status flags with no load or save path in this class.
     */
    override var isNotInstantPower: Boolean? by mutableStateOf(false)
    override var dualMode: Int? by mutableStateOf(0)
    /**
     * loadSettings resets this to 0 before anything is read.
     */
    override var deviceStatusCode: Int? by mutableStateOf(0)

    //// LED
    override var ledHeadsetSettings: Effect = Effect()
    /**
     * Never read from storage. loadLedSettings only replaces it with defaultLedEarbudStatus when
     * it is null.
     */
    override var ledEarbudStatus: Boolean? by mutableStateOf(true)
    /**
     * Like ledEarbudStatus, this is not read from storage and is only defaulted by loadLedSettings
     * when null.
     */
    override var ledEarbudEffect by mutableStateOf<LedEffectStatus?>(LedEffectStatus.COLOR_CYCLE)
    /**
     * The per-effect brightness values are neither loaded nor saved by this class.
     */
    override var ledEarbudStaticBrightness by mutableStateOf<Int?>(50)
    override var ledEarbudBreathingBrightness by mutableStateOf<Int?>(50)
    override var ledEarbudColorCycleBrightness by mutableStateOf<Int?>(50)
    override var ledEarbudStrobingBrightness by mutableStateOf<Int?>(50)

    /**
     * loadLedSettings overwrites this only when getLedColor returns a non-null value. Otherwise
     * this starting value stays.
     */
    override var ledEarbudsColor by mutableStateOf<Long?>(0xFFFF0000)
    /**
     * This is a plain MutableList copied from the default list, not a snapshot state list, so
     * Compose does not see element changes. loadLedSettings and saveLedSettings index it from 0 up
     * to STANDARD_COLOR_SIZE, so the default list must be at least that long or the indexing
     * throws.
     */
    override val ledStandardColorList = SettingsConfig.LedSettingO701.defaultLedStandardColorList.toMutableList<Long?>()
    /**
     * Same layout as the standard list, indexed up to CUSTOM_COLOR_SIZE.
     */
    override val ledCustomColorList = SettingsConfig.LedSettingO701.defaultLedCustomColorList.toMutableList<Long?>()
    /**
     * Both ids start at 0, matching the fallback argument that loadLedSettings passes.
     */
    override var ledStandardColorId by mutableStateOf<Int?>(0)
    override var ledCustomColorId by mutableStateOf<Int?>(0)
    override var ledIsStandardColor by mutableStateOf<Boolean?>(true)

    /**
     * A plain field rather than Compose state, so assigning a new Effect does not trigger
     * recomposition.
     */
    override var ledCaseSettings: Effect = Effect()

    //// Multi-Point
    override var multiPointDevices = mutableStateListOf<MultiPointDevice>()
    /**
     * Starts false and is not persisted.
     */
    override var isPairing: Boolean? by mutableStateOf(false)

    //// Gesture
    override var gestureLeftTapOnce: GestureFunctionStatus? by mutableStateOf(GestureFunctionStatus.PLAY_PAUSE_MUSIC)
    /**
     * The starting gesture mappings stay in place unless loadGestureSettings finds a stored code
     * that GestureFunctionStatus.valueOf maps to a status.
     */
    override var gestureLeftTapTwice: GestureFunctionStatus? by mutableStateOf(GestureFunctionStatus.PREVIOUS)
    override var gestureLeftTap3Times: GestureFunctionStatus? by mutableStateOf(GestureFunctionStatus.VOICE_ASSISTANT)
    override var gestureLeftTap4Times: GestureFunctionStatus? by mutableStateOf(GestureFunctionStatus.VOLUME_DOWN)
    override var gestureRightTapOnce: GestureFunctionStatus? by mutableStateOf(GestureFunctionStatus.PLAY_PAUSE_MUSIC)
    override var gestureRightTapTwice: GestureFunctionStatus? by mutableStateOf(GestureFunctionStatus.NEXT)
    override var gestureRightTap3Times: GestureFunctionStatus? by mutableStateOf(GestureFunctionStatus.NONE)
    override var gestureRightTap4Times: GestureFunctionStatus? by mutableStateOf(GestureFunctionStatus.VOLUME_UP)

    //// Audio
    override var voicePromptLanguage: Int? by mutableStateOf(0)

    /**
     * Neither toggle is loaded or saved by this class.
     */
    override var immersionModeStatus: Boolean? by mutableStateOf(false)
    override var phantomBassStatus: Boolean? by mutableStateOf(false)

    /**
     * Held as a MutableState object rather than through a delegate, so callers read and write it
     * via .value. saveAudioSettings stores its uniqueID, and resetAudio uses it to pick which map
     * entry to restore.
     */
    override var audioProfile = mutableStateOf(AudioProfile.FLAT)
    /**
     * Ten gain slots, each its own float state starting at 0.0f, so each band can be observed
     * separately.
     */
    override var currentEqGains: MutableList<MutableState<Float>> = MutableList(10) { mutableFloatStateOf(0.0f) }
    /**
     * Each entry comes from clone() of the matching SettingsConfig.AudioProfileSettingsB301 value.
     * resetAudio uses the same six sources through cloneTo.
     */
    override var audioProfileMap: MutableMap<AudioProfile, AudioProfileSettings> = mutableMapOf(
                AudioProfile.FLAT to SettingsConfig.AudioProfileSettingsB301.FLAT.clone(),
                AudioProfile.FPS to SettingsConfig.AudioProfileSettingsB301.FPS.clone(),
                AudioProfile.MOVIE to SettingsConfig.AudioProfileSettingsB301.MOVIE.clone(),
                AudioProfile.RACING to SettingsConfig.AudioProfileSettingsB301.RACING.clone(),
                AudioProfile.RPG to SettingsConfig.AudioProfileSettingsB301.RPG.clone(),
                AudioProfile.CUSTOMIZE to SettingsConfig.AudioProfileSettingsB301.CUSTOMIZE.clone()
    )


    /**
     * Runs after construction, when stored values should replace the starting values.
     */
    override fun loadSettings(context: Context) {
        // All steps share one try. If loadLedSettings throws, loadHotkeyGuideSettings is skipped.
        // The exception is only logged, never rethrown, so callers cannot tell that the load
        // failed.
        try {
            // This runs before any storage read, so the code is cleared even when the later loads
            // fail.
            deviceStatusCode = 0
            loadLedSettings(context)
            loadHotkeyGuideSettings(context)
            Logger.log(true, TAG, "Settings loaded")
        } catch (e: Exception) {
            Logger.logE(true, TAG, "Failed to load settings: ${e}")
        }
    }

    /**
     * Mirrors loadSettings. A failure in saveLedSettings skips saveHotkeyGuideSettings and is only
     * logged.
     */
    override fun saveSettings(context: Context) {
        try {
            saveLedSettings(context)
            saveHotkeyGuideSettings(context)
            Logger.log(true, TAG, "Settings saved")
        } catch (e: Exception) {
            Logger.logE(true, TAG, "Failed to save settings: ${e}")
        }
    }

    override fun loadAudioSettings(context: Context) {
        // Audio settings are not restored for this device
    }

    /**
     * Writes the effect flag and the selected profile, then every profile in audioProfileMap. No
     * try/catch is used here, so a helper exception reaches the caller.
     */
    override fun saveAudioSettings(context: Context) {
        val sharedPreferences = TokenHelper.getDeviceStorage(context, address)

        // Type
        TokenHelper.setBoolean(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_EFFECT, audioEffect)
        // The profile is stored by its uniqueID, not by name or ordinal.
        TokenHelper.setInt(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE, audioProfile.value.uniqueID)
        // Each profile entry is written under its own uniqueID inside
        // DEVICE_TOKEN_AUDIO_PROFILE_MAP. A null field is skipped, which keeps its earlier stored
        // value. For eqProfileMap, every list is written one value per index, so a list of n
        // values writes indices 0 through n-1 under that eqProfile's uniqueID.
        audioProfileMap.forEach { (profile, audioSettings) ->
            // Equalizer
            audioSettings.isEqualizer.value?.let { TokenHelper.setAudioProfileSettings(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profile.uniqueID, TOK.DEVICE_TOKEN_AUDIO_EQ_IS_EQ, it) }
            // Only the EQ profile's uniqueID is stored, not the object itself.
            audioSettings.eqProfile.value?.let { TokenHelper.setAudioProfileSettings(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profile.uniqueID, TOK.DEVICE_TOKEN_AUDIO_EQ, it.uniqueID) }
            audioSettings.isDirac.value?.let { TokenHelper.setAudioProfileSettings(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profile.uniqueID, TOK.DEVICE_TOKEN_AUDIO_EQ_IS_DIRAC, it) }
            // isSurround, isReverb, reverb and the compressor and voice fields are nullable values
            // read directly. isEqualizer, eqProfile, isDirac, isBassBoost and bassBoostDbRatio are
            // states read through .value.
            audioSettings.isSurround?.let { TokenHelper.setAudioProfileSettings(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profile.uniqueID, TOK.DEVICE_TOKEN_AUDIO_IS_SURROUND, it) }
            audioSettings.isReverb?.let { TokenHelper.setAudioProfileSettings(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profile.uniqueID, TOK.DEVICE_TOKEN_AUDIO_IS_REVERB, it) }
            // The stored reverb value is reverb.value, taken only when reverb itself is non-null.
            audioSettings.reverb?.let { TokenHelper.setAudioProfileSettings(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profile.uniqueID, TOK.DEVICE_TOKEN_AUDIO_REVERB, it.value) }
            audioSettings.isBassBoost.value?.let { TokenHelper.setAudioProfileSettings(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profile.uniqueID, TOK.DEVICE_TOKEN_AUDIO_IS_BASS_BOOST, it) }
            // The bass boost ratio is stored as a Float.
            audioSettings.bassBoostDbRatio.value?.let { TokenHelper.setAudioProfileSettings(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profile.uniqueID, TOK.DEVICE_TOKEN_AUDIO_BASS_BOOST, it) }

            // Compressor
            audioSettings.isCompressor?.let { TokenHelper.setAudioProfileSettings(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profile.uniqueID, TOK.DEVICE_TOKEN_AUDIO_IS_COMPRESS, it) }
            // The compressor, voice clarity, noise gate and perfect voice levels are stored as
            // Int.
            audioSettings.compressor?.let { TokenHelper.setAudioProfileSettings(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profile.uniqueID, TOK.DEVICE_TOKEN_AUDIO_COMPRESS, it) }

            // Voice
            audioSettings.isVoiceClarity?.let { TokenHelper.setAudioProfileSettings(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profile.uniqueID, TOK.DEVICE_TOKEN_AUDIO_IS_VOICE_CLARITY, it) }
            // Each voice level is written only when it is non-null, separately from its on/off
            // flag.
            audioSettings.voiceClarity?.let { TokenHelper.setAudioProfileSettings(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profile.uniqueID, TOK.DEVICE_TOKEN_AUDIO_VOICE_CLARITY, it) }
            audioSettings.isNoiseGate?.let { TokenHelper.setAudioProfileSettings(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profile.uniqueID, TOK.DEVICE_TOKEN_AUDIO_IS_NOISE_GATE, it) }
            audioSettings.noiseGate?.let { TokenHelper.setAudioProfileSettings(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profile.uniqueID, TOK.DEVICE_TOKEN_AUDIO_NOISE_GATE, it) }
            audioSettings.isPerfectVoice?.let { TokenHelper.setAudioProfileSettings(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profile.uniqueID, TOK.DEVICE_TOKEN_AUDIO_IS_PERFECT_VOICE, it) }
            audioSettings.perfectVoice?.let { TokenHelper.setAudioProfileSettings(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profile.uniqueID, TOK.DEVICE_TOKEN_AUDIO_PERFECT_VOICE, it) }

            // EQ Profile Map
            audioSettings.eqProfileMap?.forEach { (eqProfile, frequencyList) ->
                frequencyList.forEachIndexed { index, value ->
                    TokenHelper.setEqProfileSettings(sharedPreferences, TOK.DEVICE_TOKEN_AUDIO_PROFILE_MAP, profile.uniqueID, eqProfile.uniqueID, index, value)
                }
            }
        }
    }

    /**
     * Restores only the currently selected profile and leaves every other entry in audioProfileMap
     * alone.
     */
    override fun resetAudio() {
        val profile = audioProfile.value
        // The entry is looked up by the current audioProfile value. Its map slot is never
        // reassigned.
        val clone = audioProfileMap[profile]

        // If the selected profile has no entry in the map, the method does nothing.
        if (clone != null) {
            when (profile) {
                // cloneTo is called on the default with the existing map entry as its target, so
                // the same object stays in the map. For example, with audioProfile at FPS, the FPS
                // default's cloneTo receives the current FPS entry.
                AudioProfile.FLAT -> SettingsConfig.AudioProfileSettingsB301.FLAT.cloneTo(clone)
                AudioProfile.FPS -> SettingsConfig.AudioProfileSettingsB301.FPS.cloneTo(clone)
                AudioProfile.MOVIE -> SettingsConfig.AudioProfileSettingsB301.MOVIE.cloneTo(clone)
                AudioProfile.RACING -> SettingsConfig.AudioProfileSettingsB301.RACING.cloneTo(clone)
                AudioProfile.RPG -> SettingsConfig.AudioProfileSettingsB301.RPG.cloneTo(clone)
                AudioProfile.CUSTOMIZE -> SettingsConfig.AudioProfileSettingsB301.CUSTOMIZE.cloneTo(clone)
                else -> {}
            }
        }
    }

    /**
     * Reads the voice prompt language and the auto volume flag. Neither one is changed when the
     * helper returns null.
     */
    override fun loadFeatures(context: Context) {
        val sharedPreferences = TokenHelper.getDeviceStorage(context, address)

        // The let only assigns a non-null result, so a null read keeps the current
        // voicePromptLanguage.
        TokenHelper.getFeature(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_VOICE_LANGUAGE, 0)?.let { voicePromptLanguage = it }
        // The auto volume value is read here and written back by saveFeatures.
        TokenHelper.getFeature(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_AUTO_VOLUME_CONTROL, false)?.let { isAutoVolumeControl = it }

        // Gives a fallback when the field is still null after the read.
        if (voicePromptLanguage == null) {
            voicePromptLanguage = SettingsConfig.FeatureSettingO701.defaultVPLanguage
        }
    }

    /**
     * Skips null fields, so a null voicePromptLanguage or isAutoVolumeControl leaves its earlier
     * stored value in place.
     */
    override fun saveFeatures(context: Context) {
        val sharedPreferences = TokenHelper.getDeviceStorage(context, address)

        voicePromptLanguage?.let { TokenHelper.setFeature(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_VOICE_LANGUAGE, it) }
        isAutoVolumeControl?.let { TokenHelper.setFeature(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_AUTO_VOLUME_CONTROL, it) }
    }

    /**
     * Unlike loadFeatures, the results are assigned directly. A null from the helper clears the
     * current value, and the checks below then fill in the PowerSettingO701 default.
     */
    override fun loadPowerSettings(context: Context) {
        val sharedPreferences = TokenHelper.getDeviceStorage(context, address)

        // The fallback arguments are 5, 20 and false, in order.
        batteryIdleTime = TokenHelper.getFeature(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_POWER_IDLE_MODE, 5)
        batteryLowPowerValue = TokenHelper.getFeature(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_POWER_LOW_POWER_THRESHOLD, 20)
        batteryLowPowerSwitch = TokenHelper.getFeature(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_POWER_LOW_POWER_PROMPT, false)


        // Example: if the helper returns null for the idle mode key, batteryIdleTime becomes null
        // here and is then set to deafaultBatteryIdleTime.
        if (batteryIdleTime == null) {
            batteryIdleTime = SettingsConfig.PowerSettingO701.deafaultBatteryIdleTime
        }
        if (batteryLowPowerValue == null) {
            batteryLowPowerValue = SettingsConfig.PowerSettingO701.defaultBatteryLowPowerValue
        }
        if (batteryLowPowerSwitch == null) {
            batteryLowPowerSwitch = SettingsConfig.PowerSettingO701.defaultbatteryLowPowerSwitch
        }
    }

    /**
     * Each power field is written only when non-null.
     */
    override fun savePowerSettings(context: Context) {
        val sharedPreferences = TokenHelper.getDeviceStorage(context, address)

        batteryIdleTime?.let { TokenHelper.setFeature(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_POWER_IDLE_MODE, it) }
        batteryLowPowerValue?.let { TokenHelper.setFeature(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_POWER_LOW_POWER_THRESHOLD, it) }
        batteryLowPowerSwitch?.let { TokenHelper.setFeature(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_POWER_LOW_POWER_PROMPT, it) }
    }

    /**
     * Reads the earbud color, the standard or custom choice, both ids and both color lists, then
     * fills nulls with LedSettingO701 defaults.
     */
    override fun loadLedSettings(context: Context) {
        val sharedPreferences = TokenHelper.getDeviceStorage(context, address)

        // Uses DEVICE_TOKEN_FEATURE_LED_HEADSET as the group for the earbud color, the same keys
        // that saveLedSettings writes.
        val ledEarbud = TokenHelper.getLedColor(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_EARBUDS_COLOR, 0L)
        // A null result keeps the current ledEarbudsColor.
        if (ledEarbud != null) {
            ledEarbudsColor = ledEarbud
        }
        // Each of these three reads assigns only a non-null result.
        TokenHelper.getFeature(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_IS_STANDARD_COLOR, true)?.let { ledIsStandardColor = it }
        TokenHelper.getFeature(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_STANDARD_COLOR_ID, 0)?.let { ledStandardColorId = it }
        TokenHelper.getFeature(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CUSTOM_COLOR_ID, 0)?.let { ledCustomColorId = it }

        // Loads each standard color by index. A null read keeps the list's current entry.
        for (i in 0 until SettingsConfig.LedSettingO701.STANDARD_COLOR_SIZE) {
            TokenHelper.getLedColorWithIndex(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, i, TOK.DEVICE_TOKEN_FEATURE_LED_STANDARD_COLOR_LIST, 0xFF000000)?.let {
                ledStandardColorList[i] = it
            }
        }

        // Same per-index load for the custom list, bounded by CUSTOM_COLOR_SIZE.
        for (i in 0 until SettingsConfig.LedSettingO701.CUSTOM_COLOR_SIZE) {
            TokenHelper.getLedColorWithIndex(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, i, TOK.DEVICE_TOKEN_FEATURE_LED_CUSTOM_COLOR_LIST, 0xFF000000)?.let {
                ledCustomColorList[i] = it
            }
        }

        // ledEarbudStatus gets no stored read above, so this null check is the only step applied
        // to it.
        if (ledEarbudStatus == null) {
            ledEarbudStatus = SettingsConfig.LedSettingO701.defaultLedEarbudStatus
        }

        // ledEarbudBrightness is not declared in this class. It is only defaulted here, never read
        // from storage.
        if (ledEarbudBrightness == null) {
            ledEarbudBrightness = SettingsConfig.LedSettingO701.defaultLedEarbudBrightness
        }

        if (ledEarbudsColor == null) {
            ledEarbudsColor =  SettingsConfig.LedSettingO701.defaultLedEarbudsColor
        }

        if (ledIsStandardColor == null) {
            ledIsStandardColor = SettingsConfig.LedSettingO701.defaultLedIsStandardColor
        }

        if (ledStandardColorId == null) {
            ledStandardColorId = SettingsConfig.LedSettingO701.defaultLedStandardColorId
        }

        if (ledCustomColorId == null) {
            ledCustomColorId = SettingsConfig.LedSettingO701.defaultLedCustomColorId
        }

        // These loops run over the whole list rather than the SIZE constants, and take the default
        // entry at the same index. Because each list was copied from its default list, the two
        // lengths match unless the list is resized elsewhere.
        for (i in 0 until ledStandardColorList.size) {
            if (ledStandardColorList[i] == null) {
                ledStandardColorList[i] = SettingsConfig.LedSettingO701.defaultLedStandardColorList[i]
            }
        }

        for (i in 0 until ledCustomColorList.size) {
            if (ledCustomColorList[i] == null) {
                ledCustomColorList[i] = SettingsConfig.LedSettingO701.defaultLedCustomColorList[i]
            }
        }

        // Like ledEarbudStatus, the effect is never read from storage and is only defaulted.
        if (ledEarbudEffect == null) {
            ledEarbudEffect = SettingsConfig.LedSettingO701.defaultLedEarbudEffect
        }
    }

    /**
     * Writes the same keys that loadLedSettings reads. Null fields and null list entries are
     * skipped.
     */
    override fun saveLedSettings(context: Context) {
        val sharedPreferences = TokenHelper.getDeviceStorage(context, address)

        ledEarbudsColor?.let { TokenHelper.setLedColor(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_HEADSET, TOK.DEVICE_TOKEN_FEATURE_LED_EARBUDS_COLOR, it) }
        ledIsStandardColor?.let { TokenHelper.setFeature(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_IS_STANDARD_COLOR, it) }
        ledStandardColorId?.let { TokenHelper.setFeature(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_STANDARD_COLOR_ID, it) }
        ledCustomColorId?.let { TokenHelper.setFeature(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_LED_CUSTOM_COLOR_ID, it) }
        // Indexes the lists up to the SIZE constants, so each list must hold at least that many
        // entries.
        for (i in 0 until SettingsConfig.LedSettingO701.STANDARD_COLOR_SIZE) {
            ledStandardColorList[i]?.let { TokenHelper.setLedColorWithIndex(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, i, TOK.DEVICE_TOKEN_FEATURE_LED_STANDARD_COLOR_LIST, it) }
        }
        for (i in 0 until SettingsConfig.LedSettingO701.CUSTOM_COLOR_SIZE) {
            ledCustomColorList[i]?.let { TokenHelper.setLedColorWithIndex(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, i, TOK.DEVICE_TOKEN_FEATURE_LED_CUSTOM_COLOR_LIST, it) }
        }
    }

    /**
     * For each of the eight slots, reads a stored integer keyed by the gesture's GestureStatus
     * value and converts it through GestureFunctionStatus.valueOf.
     */
    override fun loadGestureSettings(context: Context) {
        val sharedPreferences = TokenHelper.getDeviceStorage(context, address)

        // A null read, or a code that valueOf does not map, keeps the current gesture. Example: if
        // the LEFT_TAP_ONCE slot yields a code with no matching status, gestureLeftTapOnce keeps
        // PLAY_PAUSE_MUSIC.
        TokenHelper.getGestureFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_TAP_ONCE.value, 0)?.let { gesture ->
            GestureFunctionStatus.valueOf(gesture)?.let { status ->
                gestureLeftTapOnce = status
            }
        }
        // Same pattern for the left double tap.
        TokenHelper.getGestureFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_TAP_TWICE.value, 0)?.let { gesture ->
            GestureFunctionStatus.valueOf(gesture)?.let { status ->
                gestureLeftTapTwice = status
            }
        }
        TokenHelper.getGestureFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_TAP_3_TIMES.value, 0)?.let { gesture ->
            GestureFunctionStatus.valueOf(gesture)?.let { status ->
                gestureLeftTap3Times = status
            }
        }
        TokenHelper.getGestureFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_TAP_4_TIMES.value, 0)?.let { gesture ->
            GestureFunctionStatus.valueOf(gesture)?.let { status ->
                gestureLeftTap4Times = status
            }
        }

        // The right-side slots follow the same read-then-convert pattern.
        TokenHelper.getGestureFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_TAP_ONCE.value, 0)?.let { gesture ->
            GestureFunctionStatus.valueOf(gesture)?.let { status ->
                gestureRightTapOnce = status
            }
        }
        TokenHelper.getGestureFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_TAP_TWICE.value, 0)?.let { gesture ->
            GestureFunctionStatus.valueOf(gesture)?.let { status ->
                gestureRightTapTwice = status
            }
        }
        TokenHelper.getGestureFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_TAP_3_TIMES.value, 0)?.let { gesture ->
            GestureFunctionStatus.valueOf(gesture)?.let { status ->
                gestureRightTap3Times = status
            }
        }
        TokenHelper.getGestureFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_TAP_4_TIMES.value, 0)?.let { gesture ->
            GestureFunctionStatus.valueOf(gesture)?.let { status ->
                gestureRightTap4Times = status
            }
        }

        // These gesture defaults come from SettingsConfig.HotkeySetting, not from an O701-specific
        // config.
        if (gestureLeftTapOnce == null) {
            gestureLeftTapOnce = SettingsConfig.HotkeySetting.defaultGestureLeftTapOnce
        }

        if (gestureLeftTapTwice == null) {
            gestureLeftTapTwice = SettingsConfig.HotkeySetting.defaultGestureLeftTapTwice
        }

        if (gestureLeftTap3Times == null) {
            gestureLeftTap3Times = SettingsConfig.HotkeySetting.defaultGestureLeftTap3Times
        }

        if (gestureLeftTap4Times == null) {
            gestureLeftTap4Times = SettingsConfig.HotkeySetting.defaultGestureLeftTap4Times
        }

        if (gestureRightTapOnce == null) {
            gestureRightTapOnce = SettingsConfig.HotkeySetting.defaultGestureRightTapOnce
        }

        if (gestureRightTapTwice == null) {
            gestureRightTapTwice = SettingsConfig.HotkeySetting.defaultGestureRightTapTwice
        }

        if (gestureRightTap3Times == null) {
            gestureRightTap3Times = SettingsConfig.HotkeySetting.defaultGestureRightTap3Times
        }

        if (gestureRightTap4Times == null) {
            gestureRightTap4Times = SettingsConfig.HotkeySetting.defaultGestureRightTap4Times
        }
    }

    /**
     * Stores each status's value field, which loadGestureSettings later turns back into a status
     * through valueOf.
     */
    override fun saveGestureSettings(context: Context) {
        val sharedPreferences = TokenHelper.getDeviceStorage(context, address)

        gestureLeftTapOnce?.let { TokenHelper.setGestureFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_TAP_ONCE.value, it.value) }
        gestureLeftTapTwice?.let { TokenHelper.setGestureFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_TAP_TWICE.value, it.value) }
        gestureLeftTap3Times?.let { TokenHelper.setGestureFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_TAP_3_TIMES.value, it.value) }
        gestureLeftTap4Times?.let { TokenHelper.setGestureFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.LEFT_TAP_4_TIMES.value, it.value) }
        gestureRightTapOnce?.let { TokenHelper.setGestureFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_TAP_ONCE.value, it.value) }
        gestureRightTapTwice?.let { TokenHelper.setGestureFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_TAP_TWICE.value, it.value) }
        gestureRightTap3Times?.let { TokenHelper.setGestureFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_TAP_3_TIMES.value, it.value) }
        // The last of the eight slot writes. Each slot is skipped when its field is null.
        gestureRightTap4Times?.let { TokenHelper.setGestureFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_GESTURE, GestureStatus.RIGHT_TAP_4_TIMES.value, it.value) }
    }

    /**
     * Only the shown-guide flag is persisted for the hotkey guide.
     */
    override fun loadHotkeyGuideSettings(context: Context) {
        val sharedPreferences = TokenHelper.getDeviceStorage(context, address)

        // A null result keeps the current isHotkeyGuideShowed.
        TokenHelper.getHotkeyGuideFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_HOTKEY_GUIDE, false)?.let { hotkeyGuide ->
            isHotkeyGuideShowed = hotkeyGuide
        }
    }

    /**
     * Writes the flag only when it is non-null.
     */
    override fun saveHotkeyGuideSettings(context: Context) {
        val sharedPreferences = TokenHelper.getDeviceStorage(context, address)

        isHotkeyGuideShowed?.let { TokenHelper.setHotkeyGuideFunction(sharedPreferences, TOK.DEVICE_TOKEN_FEATURE, TOK.DEVICE_TOKEN_FEATURE_HOTKEY_GUIDE, it) }
    }
}
