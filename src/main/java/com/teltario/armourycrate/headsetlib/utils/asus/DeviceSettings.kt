/*
 * Holds one headset's settings (audio profiles, equalizer curves, channel gains, feature toggles
 * and headset and case lighting) and copies them to and from Android SharedPreferences under
 * slash-separated keys. Each load method writes into objects the field initializers already
 * created, so the maps and mode lists decide which keys are looked up, and each save method writes
 * the same keys back. The profile chosen through audioProfile_2 drives the computed audioProfile,
 * equalizer and eqDbArray views, which use ProfileConverter to pick an eqProfileMap entry.
 * Subclasses supply that selector, the audioEffect flag, and load and save.
 */
package com.teltario.armourycrate.headsetlib.utils.asus

import android.content.SharedPreferences
import android.graphics.Color
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.headsetlib.helper.android.AsusReverb
import com.teltario.armourycrate.headsetlib.utils.Logger

/**
 * Headset settings data structure includes audio profile and custom extensions.
 */
abstract class DeviceSettings(
    val address: String,
    val model: DeviceModel
) {

    companion object {
        const val TAG = "HeadsetSettings"
        /**
         * Passed as the first argument to every Logger.log call in this class.
         */
        const val LOG_METHODS = false
        /** Written last by the older models' save(); their load() reads stored values only when above 0. */
        const val VERSION = 1
    }

    var version: Int = 0
    /** Input gain per channel, a copy of AsusAudio's defaults. */
    var channelProfileMap: IntArray = AsusAudio.channelDirectionMap.clone()

    /**
     * Open, so subclasses may override it; no load or save method in this class reads or writes
     * it.
     */
    open var ancMode: AsusAudio.AncMode = AsusAudio.AncMode.UNKNOWN
    /**
     * The HashMap copy keeps key changes local to this instance; loadAudioProfileMap sets fields
     * on the value objects held here rather than replacing them.
     */
    var audioProfileMap: MutableMap<AsusAudio.AudioProfiles, AudioProfileSettings> = HashMap(AsusAudio.getAudioProfileMap())
    /**
     * The map and its float arrays are copied; loadEqProfileMap writes into this instance's arrays
     * in place, so neither other settings instances nor the AsusAudio defaults see the loaded values.
     */
    var eqProfileMap: MutableMap<AsusAudio.EqDataProfiles, FloatArray> = HashMap(AsusAudio.equalizerProfileMap.mapValues { it.value.clone() })
    /**
     * audioVolume, previousEqSettings and ttsLanguage are not touched by any load or save method
     * in this class.
     */
    var audioVolume: Int = 5
    /**
     * Ten entries, the same length as the array eqDbArray returns.
     */
    var previousEqSettings = DoubleArray(10) { 0.0 }
    var ttsLanguage: Int = 1
    var isProximitySensorOn = true
    /**
     * loadFeatures falls back to unique ID 5 when no idle mode is stored.
     */
    var idleModeProfiles: AsusAudio.ValidIdleModeProfiles = AsusAudio.ValidIdleModeProfiles.FIVE
    var isGoogleAssistantOn = true
    var isLightingOn = true

    /**
     * One lighting slot: four custom colors that start as opaque black, a custom flag and an
     * effect pointer; each is stored under its mode's list index.
     */
    data class Mode(
        var customColors: ArrayList<Int> = arrayListOf(Color.argb(0xFF, 0x00, 0x00, 0x00),
                                                       Color.argb(0xFF, 0x00, 0x00, 0x00),
                                                       Color.argb(0xFF, 0x00, 0x00, 0x00),
                                                       Color.argb(0xFF, 0x00, 0x00, 0x00)),
        var isCustom: Boolean = false,
        var effectPointer: Int = 0
    )

    /**
     * Holds one Mode per ValidR55ESLighting value, so the list size equals the enum's value count
     * and each storage key uses the list index.
     */
    data class Effect(
        var effectMode: AsusAudio.ValidR55ESLighting = AsusAudio.ValidR55ESLighting.COLOR_CYCLE,
        var modes: ArrayList<Mode> = ArrayList(List(AsusAudio.ValidR55ESLighting.values().size) { Mode() })
    )

    /**
     * The headset and the case each own a separate Effect, stored under headset_features/headset
     * and headset_features/case.
     */
    var headset = Effect()
    var case = Effect()

    /**
     * Returns the live object in audioProfileMap, so changes made through it change the map entry.
     */
    val audioProfile: AudioProfileSettings
        get() = audioProfileMap[audioProfile_2]!!
    /**
     * Combines the current profile with its chosen equalizer into an EqDataProfiles key, then
     * returns that key's array from eqProfileMap itself, not a copy, so writes into the result
     * change the curve that saveEqProfileMap persists.
     */
    val equalizer: FloatArray get() {
        val equalizer = audioProfileMap[audioProfile_2]?.equalizer
        val eqDataProfile = ProfileConverter.convertProfile(audioProfile_2, equalizer!!)
        Logger.log(LOG_METHODS, "HeadsetSettings", "getEqualizer", "audio profile=${audioProfile_2}")
        Logger.log(LOG_METHODS, "HeadsetSettings", "getEqualizer", "eq float array=${eqProfileMap[eqDataProfile]!!.joinToString(",")}")
        return eqProfileMap[eqDataProfile]!!
    }
    /**
     * Same lookup as equalizer, but converts the stored curve to decibels; the result always has
     * 10 entries, so a stored curve must have at most 10 bands, and any band it lacks stays 0.0.
     */
    val eqDbArray: DoubleArray get() {
        val equalizer = audioProfileMap[audioProfile_2]?.equalizer
        val eqDataProfile = ProfileConverter.convertProfile(audioProfile_2, equalizer!!)
        val dbArray = IntArray(25) { i -> i - 12 }
        val dbScaleArray = eqProfileMap[eqDataProfile]!!
        val dbDoubleArray = DoubleArray(10)
        // Stored values are 0..1 ratios mapped onto the -12..+12 dB range
        for (i in dbScaleArray.indices) {
            // For example 0.75 * 24 - 12 = 6 dB, 0.5 gives 0 dB and 1.0 gives +12 dB.
            dbDoubleArray[i] = dbScaleArray[i].toDouble() * 24 - 12
        }
        Logger.log(LOG_METHODS, "HeadsetSettings", "getEqDbArray", "audio profile=${audioProfile_2}")
        Logger.log(LOG_METHODS, "HeadsetSettings", "getEqDbArray", "eq double array=${dbDoubleArray.joinToString(", ")}")
        return dbDoubleArray
    }
    /**
     * Only bands whose key exists are overwritten, so missing keys keep the current values; the
     * 0.5f fallback is never used because contains is checked first.
     */
    fun loadEqProfileMap(storage: SharedPreferences) {
        for (profile in eqProfileMap) {
            for (i in profile.value.indices) {
                if(storage.contains("eq_profile_map/${profile.key.name}/$i"))
                    profile.value[i] = storage.getFloat("eq_profile_map/${profile.key.name}/$i", 0.5f)
            }
        }
    }
    /**
     * Every field is read only when its key exists, so a partly saved profile keeps its current
     * values for the rest.
     */
    fun loadAudioProfileMap(storage: SharedPreferences) {
        for (profile in audioProfileMap) {
            val key = "audio_profile_map/${profile.key.name}"
            if (storage.contains("$key/is_dirac"))
                profile.value.is_dirac = storage.getBoolean("$key/is_dirac", false)
            if (storage.contains("$key/is_surround"))
                profile.value.is_surround = storage.getBoolean("$key/is_surround", false)
            if (storage.contains("$key/is_reverb"))
                profile.value.is_reverb = storage.getBoolean("$key/is_reverb", false)
            if (storage.contains("$key/reverb"))
                // Reads the int written by saveAudioProfileMap from reverb.value; the !! throws if
                // the stored number maps to no reverb profile.
                profile.value.reverb = AsusReverb.ReverbProfiles.fromInt(storage.getInt("$key/reverb", 0))!!
            if (storage.contains("$key/is_equalizer"))
                profile.value.is_equalizer = storage.getBoolean("$key/is_equalizer", false)
            if (storage.contains("$key/equalizers"))
                // Reads the uniqueID written by saveAudioProfileMap; the !! throws if no equalizer
                // profile has that ID.
                profile.value.equalizer = AsusAudio.ValidEqualizerProfiles.fromUniqueID(storage.getInt("$key/equalizers", 1))!!
            if (storage.contains("$key/is_bass_boost"))
                profile.value.is_bass_boost = storage.getBoolean("$key/is_bass_boost", false)
            if (storage.contains("$key/bass_boost_db_ratio"))
                profile.value.bass_boost_db_ratio = storage.getFloat("$key/bass_boost_db_ratio", 0f)
            if (storage.contains("$key/is_compressor"))
                profile.value.is_compressor = storage.getBoolean("$key/is_compressor", false)
            if (storage.contains("$key/compressor"))
                profile.value.compressor = storage.getInt("$key/compressor", 0)
            if (storage.contains("$key/is_voice_clarity"))
                profile.value.is_voice_clarity = storage.getBoolean("$key/is_voice_clarity", false)
            if (storage.contains("$key/voice_clarity"))
                profile.value.voice_clarity = storage.getInt("$key/voice_clarity", 0)
            if (storage.contains("$key/is_noise_gate"))
                profile.value.is_noise_gate = storage.getBoolean("$key/is_noise_gate", false)
            if (storage.contains("$key/noise_gate"))
                profile.value.noise_gate = storage.getInt("$key/noise_gate", 0)
            if (storage.contains("$key/is_perfect_voice"))
                profile.value.is_perfect_voice = storage.getBoolean("$key/is_perfect_voice", false)
            if (storage.contains("$key/perfect_voice"))
                profile.value.perfect_voice = storage.getInt("$key/perfect_voice", 0)
        }
    }
    /**
     * Unlike the other loaders, this one does not check contains for the feature flags: a missing
     * key resets proximity to true, Google Assistant to false, lighting to true and idle mode to
     * ID 5.
     */
    fun loadFeatures(storage: SharedPreferences) {
        /* S: Load features */
        isProximitySensorOn = storage.getBoolean("headset_features/is_proximity_sensor", true)
        idleModeProfiles = AsusAudio.ValidIdleModeProfiles.fromUniqueID(storage.getInt("headset_features/idle_mode", 5))
        isGoogleAssistantOn = storage.getBoolean("headset_features/is_google_assistant", false)
        isLightingOn = storage.getBoolean("headset_features/is_lighting", true)

        /* S: load main headset lighting */
        var effect = storage.getInt("headset_features/headset/effect_mode", -1)
        // -1 means no effect mode was ever saved, and then the headset lighting keeps its current
        // values. Once one is found, every mode's colors, custom flag and pointer are read, and
        // missing entries become 0, false and 0.
        if(effect != -1) {
            headset.effectMode = AsusAudio.ValidR55ESLighting.fromUniqueID(effect)
            headset.modes.withIndex().forEach { mode ->
                mode.value.customColors.indices.forEach { color ->
                    mode.value.customColors[color] = storage.getInt("headset_features/headset/${mode.index}/custom_colors/$color", 0)
                }
                mode.value.isCustom = storage.getBoolean("headset_features/headset/${mode.index}/is_custom", false)
                mode.value.effectPointer = storage.getInt("headset_features/headset/${mode.index}/effect_pointer", 0)
            }
        }
        /* S: load charging case lighting */
        effect = storage.getInt("headset_features/case/effect_mode", -1)
        // Same rule as the headset block, read from the case keys.
        if(effect != -1) {
            case.effectMode = AsusAudio.ValidR55ESLighting.fromUniqueID(effect)
            case.modes.withIndex().forEach { mode ->
                mode.value.customColors.indices.forEach { color ->
                    mode.value.customColors[color] = storage.getInt("headset_features/case/${mode.index}/custom_colors/$color", 0)
                }
                mode.value.isCustom = storage.getBoolean("headset_features/case/${mode.index}/is_custom", false)
                mode.value.effectPointer = storage.getInt("headset_features/case/${mode.index}/effect_pointer", 0)
            }
        }
        /* E: load case effect */
        /* E: Load features */
    }
    /**
     * Every channel is overwritten, so a missing key gives 0 rather than the AsusAudio default.
     */
    fun loadChannelDirectionMap(storage: SharedPreferences) {
        for (i in channelProfileMap.indices) channelProfileMap[i] = storage.getInt("channel_profile/$i", 0)
    }
    /**
     * Each channel gets its own editor and apply(), which updates the in-memory preferences at
     * once and writes to disk later.
     */
    fun saveChannelDirectionMap(storage: SharedPreferences) {
        for (i in channelProfileMap.indices) storage.edit().putInt("channel_profile/$i", channelProfileMap[i]).apply()
    }
    /**
     * Writes every band of every profile under the keys loadEqProfileMap reads.
     */
    fun saveEqProfileMap(storage: SharedPreferences) {
        for (profile in eqProfileMap) {
            for (i in profile.value.indices) {
                storage.edit().putFloat("eq_profile_map/${profile.key.name}/$i", profile.value[i]).apply()
            }
        }
    }
    /**
     * Uses one editor per profile and calls apply() after each put; the keys match those
     * loadAudioProfileMap reads.
     */
    fun saveAudioProfileMap(storage: SharedPreferences) {
        for (profile in audioProfileMap) {
            val key = "audio_profile_map/${profile.key.name}"
            val edit = storage.edit()
            /* == audioProfile == */
            edit.putBoolean("$key/is_dirac", profile.value.is_dirac).apply()
            /* == setting profile == */
            edit.putBoolean("$key/is_surround", profile.value.is_surround).apply()
            /* == reverb == */
            edit.putBoolean("$key/is_reverb", profile.value.is_reverb).apply()
            // Stored as the enum's int value so that ReverbProfiles.fromInt can restore it.
            edit.putInt("$key/reverb", profile.value.reverb.value).apply()
            /* == equalizer == */
            edit.putBoolean("$key/is_equalizer", profile.value.is_equalizer).apply()
            // Stored as uniqueID so that ValidEqualizerProfiles.fromUniqueID can restore it.
            edit.putInt("$key/equalizers", profile.value.equalizer.uniqueID).apply()
            /* == bass boost == */
            edit.putBoolean("$key/is_bass_boost", profile.value.is_bass_boost).apply()
            edit.putFloat("$key/bass_boost_db_ratio", profile.value.bass_boost_db_ratio).apply()
            /* == other effects == */
            edit.putBoolean("$key/is_compressor", profile.value.is_compressor).apply()
            edit.putInt("$key/compressor", profile.value.compressor).apply()
            edit.putBoolean("$key/is_voice_clarity", profile.value.is_voice_clarity).apply()
            edit.putInt("$key/voice_clarity", profile.value.voice_clarity).apply()
            edit.putBoolean("$key/is_noise_gate", profile.value.is_noise_gate).apply()
            edit.putInt("$key/noise_gate", profile.value.noise_gate).apply()
            edit.putBoolean("$key/is_perfect_voice", profile.value.is_perfect_voice).apply()
            edit.putInt("$key/perfect_voice", profile.value.perfect_voice).apply()
        }
    }
    /**
     * Always writes both effect_mode keys, so after a first save loadFeatures never sees the -1
     * marker and restores the lighting blocks.
     */
    fun saveFeatures(storage: SharedPreferences) {
        val edit = storage.edit()
        edit.putBoolean("headset_features/is_proximity_sensor", isProximitySensorOn).apply()
        edit.putInt("headset_features/idle_mode", idleModeProfiles.uniqueID).apply()
        edit.putBoolean("headset_features/is_google_assistant", isGoogleAssistantOn).apply()
        edit.putBoolean("headset_features/is_lighting", isLightingOn).apply()
        /* S: set main headset effect */
        var effect = headset.effectMode
        // Saves the uniqueID, which loadFeatures turns back into an enum with fromUniqueID, and
        // then every mode under its list index.
        storage.edit().putInt("headset_features/headset/effect_mode", effect.uniqueID).apply()
        headset.modes.withIndex().forEach { mode ->
            mode.value.customColors.withIndex().forEach { colors ->
                storage.edit().putInt("headset_features/headset/${mode.index}/custom_colors/${colors.index}", colors.value).apply()
            }
            storage.edit().putBoolean("headset_features/headset/${mode.index}/is_custom", mode.value.isCustom).apply()
            storage.edit().putInt("headset_features/headset/${mode.index}/effect_pointer", mode.value.effectPointer).apply()
        }
        /* E: set main headset effect */
        /* S: set case effect */
        effect = case.effectMode
        // Same key layout as the headset block, under the case prefix.
        storage.edit().putInt("headset_features/case/effect_mode", effect.uniqueID).apply()
        case.modes.withIndex().forEach { mode ->
            mode.value.customColors.withIndex().forEach { colors ->
                storage.edit().putInt("headset_features/case/${mode.index}/custom_colors/${colors.index}", colors.value).apply()
            }
            storage.edit().putBoolean("headset_features/case/${mode.index}/is_custom", mode.value.isCustom).apply()
            storage.edit().putInt("headset_features/case/${mode.index}/effect_pointer", mode.value.effectPointer).apply()
        }
        /* E: set case effect */
    }

    /**
     * Picks the current profile; audioProfile, getEqualizer and getEqDbArray all need it to be
     * a key of audioProfileMap, or they throw.
     */
    abstract var audioProfile_2: AsusAudio.AudioProfiles
    abstract var audioEffect: Boolean
    /**
     * Left to subclasses, which may build on the storage helpers above.
     */
    abstract fun load()
    abstract fun save()
}
