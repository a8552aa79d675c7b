/*
 * Holds one headset's audio settings in memory and maps them to flat SharedPreferences keys.
 * Subclasses supply the active profile, the effect switch and the storage, and implement load()
 * and save() using the protected helpers, which read and write the profile, equalizer and channel
 * tables under path-like keys. getEqualizer and getEqDbArray pass the active audio profile's
 * equalizer choice through convertProfile to pick one entry of eqProfileMap, and return its raw
 * 0..1 values or their dB form.
 */
package com.teltario.armourycrate.headsetlib.device

import android.content.SharedPreferences
import com.teltario.armourycrate.headsetlib.helper.SettingsHelper
import com.teltario.armourycrate.headsetlib.helper.android.AsusReverb
import com.teltario.armourycrate.headsetlib.utils.DeviceModel
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.AudioProfileSettings

abstract class HeadsetSettings(val address: String, val model: DeviceModel) {

    companion object {
        const val VERSION = 1
        const val TAG = "HeadsetSettings"
        const val LOG_METHODS = false
    }

    var version: Int = 0

    abstract var audioEffect: Boolean
    /**
     * HashMap copies only the entries; the settings objects and arrays inside are whatever the
     * AsusAudio sources hand out, and the load helpers overwrite their fields in place instead of
     * replacing map values.
     */
    var audioProfileMap: Map<AsusAudio.AudioProfiles, AudioProfileSettings> = HashMap(AsusAudio.getAudioProfileMap())
    var eqProfileMap: Map<AsusAudio.EqDataProfiles, FloatArray> = HashMap(AsusAudio.equalizerProfileMap)
    /**
     * clone() gives this instance its own array, and the length fixed here sets how many
     * channel_profile keys are read and written.
     */
    var channelProfileMap = AsusAudio.channelDirectionMap.clone()
    val audioProfile: AudioProfileSettings
        get() = audioProfileMap[audioProfile_2]!!
    abstract val audioProfile_2: AsusAudio.AudioProfiles
    abstract fun setAudioProfile(profile: AsusAudio.AudioProfiles)

    var audioVolume: Int = 5
    /**
     * Ten entries, the same length as the array getEqDbArray returns.
     */
    var previousEqSettings: DoubleArray = DoubleArray(10)
    var ttsLanguage: Int = 1

    open var ancMode: AsusAudio.AncMode = AsusAudio.AncMode.UNKNOWN

    /**
     * Overwrites each array element with the value stored under eq_profile_map/<NAME>/<index>. A
     * missing key gives 0.5, which getEqDbArray turns into 0 dB (24 * 0.5 - 12). Only profiles and
     * indices already in the map are read.
     */
    protected fun loadEqProfileMap(storage: SharedPreferences) {
        eqProfileMap.forEach { (profile: AsusAudio.EqDataProfiles, eq: FloatArray) ->
            eq.forEachIndexed { index: Int, f: Float ->
                eq[index] = storage.getFloat("eq_profile_map/" + profile.name + "/" + index.toString(), 0.5f)
            }
        }
    }
    protected fun loadAudioProfileMap(storage: SharedPreferences) {
        // Keys take the form audio_profile_map/<NAME>/<field> and must match saveAudioProfileMap
        // exactly; the equalizer is stored under the name equalizers.
        audioProfileMap.forEach { (profile: AsusAudio.AudioProfiles, audioProfileSettings: AudioProfileSettings) ->
            val node: String = "audio_profile_map/" + profile.name
            audioProfileSettings.apply {
                is_dirac = storage.getBoolean("$node/is_dirac", false)
                is_surround = storage.getBoolean("$node/is_surround", false)
                is_reverb = storage.getBoolean("$node/is_reverb", false)
                // Stored ints go back through fromInt and fromUniqueID, the inverses of the value
                // and uniqueID that saveAudioProfileMap writes; the !! throws if a stored number
                // has no matching enum entry. Missing keys give reverb 0 and equalizer ID 1.
                reverb = AsusReverb.ReverbProfiles.fromInt(storage.getInt("$node/reverb", 0))!!
                is_equalizer = storage.getBoolean("$node/is_equalizer", false)
                equalizer = AsusAudio.ValidEqualizerProfiles.fromUniqueID(storage.getInt("$node/equalizers", 1))!!
                is_bass_boost = storage.getBoolean("$node/is_bass_boost", false)
                bass_boost_db_ratio = storage.getFloat("$node/bass_boost_db_ratio", 0f)
                is_compressor = storage.getBoolean("$node/is_compressor", false)
                compressor = storage.getInt("$node/compressor", 0)
                is_voice_clarity = storage.getBoolean("$node/is_voice_clarity", false)
                voice_clarity = storage.getInt("$node/voice_clarity", 0)
                is_noise_gate = storage.getBoolean("$node/is_noise_gate", false)
                noise_gate = storage.getInt("$node/noise_gate", 0)
                is_perfect_voice = storage.getBoolean("$node/is_perfect_voice", false)
                perfect_voice = storage.getInt("$node/perfect_voice", 0)
            }
        }
    }
    protected fun loadChannelDirectionMap(storage: SharedPreferences) {
        // Every index is overwritten, with 0 where no key is stored.
        channelProfileMap.forEachIndexed { index, i ->
            channelProfileMap[index] = storage.getInt("channel_profile/" + index.toString(), 0);
        }
    }

    /**
     * Each element is written in its own edit() and apply() call, so one write is queued per
     * value, under the same key scheme the loader reads.
     */
    protected fun saveEqProfileMap(storage: SharedPreferences) {
        eqProfileMap.forEach { (profile: AsusAudio.EqDataProfiles, eq: FloatArray) ->
            eq.forEachIndexed { index: Int, f: Float ->
                storage.edit().putFloat("eq_profile_map/" + profile.name + "/" + index.toString(), eq[index]).apply()
            }
        }
    }
    protected fun saveAudioProfileMap(storage: SharedPreferences) {
        audioProfileMap.forEach { (profile: AsusAudio.AudioProfiles, audioProfileSettings: AudioProfileSettings) ->
            val node: String = "audio_profile_map/" + profile.name
            // One Editor per profile; each apply() after a put queues the changes made so far on
            // that editor, so all sixteen fields end up written.
            storage.edit().apply {
                putBoolean("$node/is_dirac", audioProfileSettings.is_dirac).apply()
                putBoolean("$node/is_surround", audioProfileSettings.is_surround).apply()
                putBoolean("$node/is_reverb", audioProfileSettings.is_reverb).apply()
                putInt("$node/reverb", audioProfileSettings.reverb.value).apply()
                putBoolean("$node/is_equalizer", audioProfileSettings.is_equalizer).apply()
                putInt("$node/equalizers", audioProfileSettings.equalizer.uniqueID).apply()
                putBoolean("$node/is_bass_boost", audioProfileSettings.is_bass_boost).apply()
                putFloat("$node/bass_boost_db_ratio", audioProfileSettings.bass_boost_db_ratio).apply()
                putBoolean("$node/is_compressor", audioProfileSettings.is_compressor).apply()
                putInt("$node/compressor", audioProfileSettings.compressor).apply()
                putBoolean("$node/is_voice_clarity", audioProfileSettings.is_voice_clarity).apply()
                putInt("$node/voice_clarity", audioProfileSettings.voice_clarity).apply()
                putBoolean("$node/is_noise_gate", audioProfileSettings.is_noise_gate).apply()
                putInt("$node/noise_gate", audioProfileSettings.noise_gate).apply()
                putBoolean("$node/is_perfect_voice", audioProfileSettings.is_perfect_voice).apply()
                putInt("$node/perfect_voice", audioProfileSettings.perfect_voice).apply()
            }
        }
    }
    protected fun saveChannelDirectionMap(storage: SharedPreferences) {
        channelProfileMap.forEachIndexed { index, i ->
            storage.edit().putInt("channel_profile/" + index.toString(), channelProfileMap[index]).apply();
        }
    }

    /**
     * Hands deletion of this address's stored data to SettingsHelper; the in-memory fields keep
     * their current values.
     */
    fun clear() {
        SettingsHelper.delDevStorage(address)
    }

    /**
     * Subclasses decide which storage to use; the protected helpers above take that
     * SharedPreferences as an argument.
     */
    abstract fun load()
    abstract fun save()


    /**
     * Returns the live array held in eqProfileMap, not a copy, so writes to it change the profile
     * data that saveEqProfileMap persists. Throws if the active profile or its converted equalizer
     * entry is missing from the maps.
     */
    fun getEqualizer(): FloatArray {
        val curEqProfile: AsusAudio.ValidEqualizerProfiles = audioProfileMap[audioProfile_2]?.equalizer!!
        val eqDataProfile: AsusAudio.EqDataProfiles = this.convertProfile(curEqProfile)
        Logger.log(LOG_METHODS, TAG, ::getEqualizer.name, "audio profile=${audioProfile_2}")
        Logger.log(LOG_METHODS, TAG, ::getEqualizer.name, "eq float array=${eqProfileMap[eqDataProfile]!!.joinToString(",")}")

        return eqProfileMap[eqDataProfile]!!
    }

    fun getEqDbArray(): DoubleArray {
        val curEqProfile: AsusAudio.ValidEqualizerProfiles = audioProfileMap[audioProfile_2]?.equalizer!!
        val eqDataProfile: AsusAudio.EqDataProfiles = this.convertProfile(curEqProfile)

        val frequency = IntArray(25) // 25 steps of -12 to +12
        for (i in frequency.indices) {
            frequency[i] = i - 12
        }

        val equalizerFloatArray: FloatArray = eqProfileMap[eqDataProfile]!!
        // Worked values: 0 gives -12 dB, 0.5 gives 0 and 0.75 gives +6. The result has ten slots,
        // one per stored band.
        val db_values = DoubleArray(10)
        for(index in equalizerFloatArray.indices) {
            // scale 0..1 to -12..+12 dB
            db_values[index] = 24 * equalizerFloatArray[index].toDouble() - 12
        }

        Logger.log(LOG_METHODS, TAG, ::getEqDbArray.name, "audio profile=${audioProfile_2}")
        Logger.log(LOG_METHODS, TAG, ::getEqDbArray.name, "eq double array=${db_values.joinToString(", ")}")
        return db_values
    }

    /**
     * A DEFAULT equalizer choice depends on the active audio profile, so DEFAULT under MOVIE gives
     * MOVIE_DEFAULT. The named presets map one to one, and any unmatched case falls back to
     * FLAT_DEFAULT.
     */
    private fun convertProfile(profile: AsusAudio.ValidEqualizerProfiles): AsusAudio.EqDataProfiles {
        var ret: AsusAudio.EqDataProfiles = AsusAudio.EqDataProfiles.FLAT_DEFAULT
        when(profile) {
            AsusAudio.ValidEqualizerProfiles.DEFAULT -> when(audioProfile_2) {
                AsusAudio.AudioProfiles.FLAT -> ret = AsusAudio.EqDataProfiles.FLAT_DEFAULT
                AsusAudio.AudioProfiles.MOVIE -> ret = AsusAudio.EqDataProfiles.MOVIE_DEFAULT
                AsusAudio.AudioProfiles.RACING -> ret = AsusAudio.EqDataProfiles.RACING_DEFAULT
                AsusAudio.AudioProfiles.FPS -> ret = AsusAudio.EqDataProfiles.FPS_DEFAULT
                AsusAudio.AudioProfiles.RPG -> ret = AsusAudio.EqDataProfiles.RPG_DEFAULT
                AsusAudio.AudioProfiles.CUSTOMIZE -> ret = AsusAudio.EqDataProfiles.CUSTOMIZE_DEFAULT
                else -> {}
            }
            AsusAudio.ValidEqualizerProfiles.JAZZ -> ret = AsusAudio.EqDataProfiles.JAZZ
            AsusAudio.ValidEqualizerProfiles.CLASSIC -> ret = AsusAudio.EqDataProfiles.CLASSIC
            AsusAudio.ValidEqualizerProfiles.TECHNO -> ret = AsusAudio.EqDataProfiles.TECHNO
            AsusAudio.ValidEqualizerProfiles.ROCK -> ret = AsusAudio.EqDataProfiles.ROCK
            AsusAudio.ValidEqualizerProfiles.HIP_POP -> ret = AsusAudio.EqDataProfiles.HIP_POP
            AsusAudio.ValidEqualizerProfiles.VOCAL -> ret = AsusAudio.EqDataProfiles.VOCAL
            AsusAudio.ValidEqualizerProfiles.METAL -> ret = AsusAudio.EqDataProfiles.METAL
            AsusAudio.ValidEqualizerProfiles.CUSTOMIZE -> ret = AsusAudio.EqDataProfiles.CUSTOMIZE
            else -> {}
        }
        return ret
    }
}
