/*
 * Keeps one headset's audio settings: active-noise-cancelling mode, per-profile effect settings,
 * equalizer curves, channel directions, volume and the active profile, saved in a
 * SharedPreferences store under slash-separated keys. Subclasses supply load() and save() and the
 * audioEffect and audioProfile properties, building them from the protected load and save helpers
 * here. The base constructor calls load() before any subclass property initializer has run.
 * getEqualizer and getEqDbArray both go from the active profile's chosen equalizer, through
 * convertProfile, to a curve in eqProfileMap.
 */
package com.teltario.armourycrate.headsetlib.helper

import android.content.SharedPreferences
import android.util.Log

import com.teltario.armourycrate.headsetlib.helper.audio.AsusReverb
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio

abstract class HeadsetSettings(val address: String) {

    open var ancMode: AsusAudio.AncMode = AsusAudio.AncMode.UNKNOWN

    /**
     * HashMap(...) copies only the map, so the equalizer arrays start out shared with the AsusAudio
     * defaults until a subclass replaces them; the settings objects are copies in this package's form.
     */
    var audioProfileMap: MutableMap<AsusAudio.AudioProfiles, AudioProfileSettings> = HashMap(AsusAudio.getAudioProfileMap().mapValues { AudioProfileSettings.from(it.value) })
    /**
     * The keys and array lengths of this map set which eq_profile_map/<profile>/<band> keys the
     * load and save helpers touch, and loadEqProfileMap writes into these arrays in place.
     */
    var eqProfileMap: MutableMap<AsusAudio.EqDataProfiles, FloatArray> = HashMap(AsusAudio.equalizerProfileMap)
    /**
     * clone() gives this instance its own array, so the in-place writes in loadChannelDirectionMap
     * do not reach AsusAudio.channelDirectionMap.
     */
    var channelProfileMap: IntArray = AsusAudio.channelDirectionMap.clone()
    abstract var audioEffect: Boolean
    var audioVolume: Int = 5

    // The getter is renamed so it does not clash with getAudioProfile(): AudioProfileSettings
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("getAudioProfile_2")
    abstract var audioProfile: AsusAudio.AudioProfiles

    /**
     * Read back from storage; Headset_R treats a value above zero as proof that save() has run
     * before.
     */
    var version: Int = 0
    val VERSION: Int = 0x01

    /**
     * Ten entries, the same length as the array getEqDbArray returns.
     */
    var previousEqSettings: DoubleArray = DoubleArray(10)

    /**
     * Runs during base construction, so an overriding load() sees subclass properties before their
     * initializers have run.
     */
    init {
        load()
    }

    abstract fun load()
    abstract fun save()

    /**
     * A missing band key reads as 0.5f, which getEqDbArray turns into 0 dB (0.5 * 24 - 12 = 0).
     */
    protected fun loadEqProfileMap(storage: SharedPreferences) {
        eqProfileMap.forEach { p, eq ->
            for (i in eq.indices) {
                eq[i] = storage.getFloat("eq_profile_map/${p.name}/$i", 0.5f)
            }
        }
    }

    /**
     * Changes each existing settings object in place; any missing key falls back to false or 0, or
     * to 1 for the equalizer ID.
     */
    protected fun loadAudioProfileMap(storage: SharedPreferences) {
        audioProfileMap.forEach { p, ap ->
            ap.apply {
                val prefix = "audio_profile_map/${p.name}"
                is_surround = storage.getBoolean("$prefix/is_surround", false)

                is_reverb = storage.getBoolean("$prefix/is_reverb", false)
                // Throws if fromInt returns null for the stored number; the number is written from
                // reverb.value in saveAudioProfileMap.
                reverb = AsusReverb.ReverbProfiles.fromInt(storage.getInt("$prefix/reverb", 0))!!

                is_equalizer = storage.getBoolean("$prefix/is_equalizer", false)
                // The key is "equalizers", plural, matching saveAudioProfileMap; fromUniqueID
                // returning null throws here.
                equalizer = AsusAudio.ValidEqualizerProfiles.fromUniqueID(storage.getInt("$prefix/equalizers", 1))!!

                is_bass_boost = storage.getBoolean("$prefix/is_bass_boost", false)
                bass_boost_db_ratio = storage.getFloat("$prefix/bass_boost_db_ratio", 0.0f)

                is_compressor = storage.getBoolean("$prefix/is_compressor", false)
                compressor = storage.getInt("$prefix/compressor", 0)

                is_voice_clarity = storage.getBoolean("$prefix/is_voice_clarity", false)
                voice_clarity = storage.getInt("$prefix/voice_clarity", 0)

                is_noise_gate = storage.getBoolean("$prefix/is_noise_gate", false)
                noise_gate = storage.getInt("$prefix/noise_gate", 0)

                is_perfect_voice = storage.getBoolean("$prefix/is_perfect_voice", false)
                perfect_voice = storage.getInt("$prefix/perfect_voice", 0)
            }
        }
    }

    /**
     * Reads one int per index under channel_profile/<index>, with 0 when the key is missing.
     */
    protected fun loadChannelDirectionMap(storage: SharedPreferences) {
        for (i in channelProfileMap.indices) {
            channelProfileMap[i] = storage.getInt("channel_profile/$i", 0)
        }
    }

    /**
     * Each band is written through its own editor and apply(), so the writes are asynchronous and
     * not grouped into one transaction.
     */
    protected fun saveEqProfileMap(storage: SharedPreferences) {
        eqProfileMap.forEach { p, eq ->
            for (i in eq.indices) {
                storage.edit().putFloat("eq_profile_map/${p.name}/$i", eq[i]).apply()
            }
        }
    }

    /**
     * One editor per profile, with apply() after every put; enums are stored as reverb.value and
     * equalizer.uniqueID so the load side can turn them back.
     */
    protected fun saveAudioProfileMap(storage: SharedPreferences) {
        audioProfileMap.forEach { p, ap ->
            ap.apply {
                val prefix = "audio_profile_map/${p.name}"
                val editor = storage.edit()
                editor.putBoolean("$prefix/is_surround", is_surround).apply()
                editor.putBoolean("$prefix/is_reverb", is_reverb).apply()
                editor.putInt("$prefix/reverb", reverb.value).apply()
                editor.putBoolean("$prefix/is_equalizer", is_equalizer).apply()
                editor.putInt("$prefix/equalizers", equalizer.uniqueID).apply()
                editor.putBoolean("$prefix/is_bass_boost", is_bass_boost).apply()
                editor.putFloat("$prefix/bass_boost_db_ratio", bass_boost_db_ratio).apply()
                editor.putBoolean("$prefix/is_compressor", is_compressor).apply()
                editor.putInt("$prefix/compressor", compressor).apply()
                editor.putBoolean("$prefix/is_voice_clarity", is_voice_clarity).apply()
                editor.putInt("$prefix/voice_clarity", voice_clarity).apply()
                editor.putBoolean("$prefix/is_noise_gate", is_noise_gate).apply()
                editor.putInt("$prefix/noise_gate", noise_gate).apply()
                editor.putBoolean("$prefix/is_perfect_voice", is_perfect_voice).apply()
                editor.putInt("$prefix/perfect_voice", perfect_voice).apply()
            }
        }
    }

    protected fun saveChannelDirectionMap(storage: SharedPreferences) {
        for (i in channelProfileMap.indices) {
            storage.edit().putInt("channel_profile/$i", channelProfileMap[i]).apply()
        }
    }


    /**
     * Removes only the stored copy through SettingsHelper; the values held in memory stay as they
     * are.
     */
    fun clear() {
        SettingsHelper.delDevStorage(address)
    }

    /**
     * Returns the live object held in the map, so changes made by the caller show up in the next
     * save(); !! throws if the active profile has no entry.
     */
    fun getAudioProfile(): AudioProfileSettings {
        return audioProfileMap[audioProfile]!!
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's edits change the curve that
     * saveEqProfileMap persists.
     */
    fun getEqualizer(): FloatArray {
        val profile = convertProfile(audioProfileMap[audioProfile]!!.equalizer)
        Log.d("HeadsetSettings", "audio profile: $audioProfile")
        Log.d("HeadsetSettings", "equalizer float array: [${eqProfileMap[profile]!!.joinToString(",")}]")
        return eqProfileMap[profile]!!
    }

    /**
     * DEFAULT depends on the active audioProfile, for example FPS gives FPS_DEFAULT; any value not
     * listed, including DEFAULT with a profile not listed, falls back to FLAT_DEFAULT.
     */
    fun convertProfile(equalizer: AsusAudio.ValidEqualizerProfiles): AsusAudio.EqDataProfiles {
        var profiles = AsusAudio.EqDataProfiles.FLAT_DEFAULT
        when (equalizer) {
            AsusAudio.ValidEqualizerProfiles.CLASSIC -> profiles = AsusAudio.EqDataProfiles.CLASSIC
            AsusAudio.ValidEqualizerProfiles.DEFAULT -> when (this.audioProfile) {
                AsusAudio.AudioProfiles.FLAT -> profiles = AsusAudio.EqDataProfiles.FLAT_DEFAULT
                AsusAudio.AudioProfiles.FPS -> profiles = AsusAudio.EqDataProfiles.FPS_DEFAULT
                AsusAudio.AudioProfiles.MOVIE -> profiles = AsusAudio.EqDataProfiles.MOVIE_DEFAULT
                AsusAudio.AudioProfiles.RACING -> profiles = AsusAudio.EqDataProfiles.RACING_DEFAULT
                AsusAudio.AudioProfiles.RPG -> profiles = AsusAudio.EqDataProfiles.RPG_DEFAULT
                AsusAudio.AudioProfiles.CUSTOMIZE -> profiles = AsusAudio.EqDataProfiles.CUSTOMIZE_DEFAULT
                else -> {
                }
            }
            AsusAudio.ValidEqualizerProfiles.HIP_POP -> profiles = AsusAudio.EqDataProfiles.HIP_POP
            AsusAudio.ValidEqualizerProfiles.JAZZ -> profiles = AsusAudio.EqDataProfiles.JAZZ
            AsusAudio.ValidEqualizerProfiles.METAL -> profiles = AsusAudio.EqDataProfiles.METAL
            AsusAudio.ValidEqualizerProfiles.TECHNO -> profiles = AsusAudio.EqDataProfiles.TECHNO
            AsusAudio.ValidEqualizerProfiles.ROCK -> profiles = AsusAudio.EqDataProfiles.ROCK
            AsusAudio.ValidEqualizerProfiles.VOCAL -> profiles = AsusAudio.EqDataProfiles.VOCAL
            AsusAudio.ValidEqualizerProfiles.CUSTOMIZE -> profiles = AsusAudio.EqDataProfiles.CUSTOMIZE
            else -> {
            }
        }
        return profiles
    }

    /**
     * Converts the active curve from its stored 0..1 band values into decibels, for example a band
     * at 0.75 gives 0.75 * 24 - 12 = 6 dB.
     */
    fun getEqDbArray(): DoubleArray {
        val eq = audioProfileMap[audioProfile]!!.equalizer
        val profile = convertProfile(eq)
        val predefinedKFreq = IntArray(25)
        for (i in predefinedKFreq.indices) {
            predefinedKFreq[i] = i - 12
        }
        Log.d("HeadsetSettings", "audio profile: $audioProfile")
        Log.d("HeadsetSettings", "equalizer double array: [${eqProfileMap[profile]!!.joinToString(",")}]")
        val percents = eqProfileMap[profile]!!
        // Has room for ten bands, so the selected curve must have no more than ten values.
        val dbArray = DoubleArray(10)
        // maps each 0..1 band value onto -12..12 dB
        for (i in percents.indices) {
            dbArray[i] = percents[i].toDouble() * 24 - 12
        }
        return dbArray
    }
}
