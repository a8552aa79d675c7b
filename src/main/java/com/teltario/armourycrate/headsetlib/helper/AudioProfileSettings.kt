/*
 * Holds the on/off flags and values for one audio profile, and AudioHelper.setAudioProfile reads
 * them to configure the effects. The fields are mutable vars whose defaults leave every feature
 * off. The companion object defines gain and threshold ranges, along with a converter from the
 * settings type in the utils package.
 */
package com.teltario.armourycrate.headsetlib.helper

import com.teltario.armourycrate.headsetlib.helper.audio.AsusReverb
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio

/**
 * compressor and noise_gate are whole percentages, which AudioHelper divides by 100 before passing
 * them on. equalizer_map defaults to a reference to the shared map, not a copy of it.
 */
data class AudioProfileSettings (
    var is_equalizer: Boolean = false,
    var equalizer: AsusAudio.ValidEqualizerProfiles = AsusAudio.ValidEqualizerProfiles.DEFAULT,
    var equalizer_map: Map< AsusAudio.EqDataProfiles,FloatArray?> = AsusAudio.equalizerProfileMap,
    var is_surround: Boolean = false,
    var is_bass_boost: Boolean = false,
    var bass_boost_db_ratio : Float = 0f,
    var is_reverb: Boolean = false,
    var reverb: AsusReverb.ReverbProfiles = AsusReverb.ReverbProfiles.NONE,
    var is_compressor: Boolean = false,
    var compressor: Int = 0,
    var is_voice_clarity: Boolean = false,
    var voice_clarity: Int = 0,
    var is_noise_gate : Boolean = false,
    var noise_gate: Int = 0,
    var is_perfect_voice : Boolean = false,
    var perfect_voice : Int = 0,
) {
    companion object {
        const val MIN_EQUALIZER_GAIN : Float = -12f
        const val MAX_EQUALIZER_GAIN : Float = 12f
        /**
         * With the bounds above, the range is 12 - (-12) = 24.
         */
        const val EQUALIZER_RANGE : Float = MAX_EQUALIZER_GAIN-MIN_EQUALIZER_GAIN

        const val MIN_LIMITER_THRESHOLD : Float = (-100).toFloat()
        const val MAX_LIMITER_THRESHOLD : Float = 0.0f;
        /**
         * The range is 0 - (-100) = 100, and the noise-gate range below works out the same.
         */
        const val RANGE_LIMITER_THRESHOLD : Float = MAX_LIMITER_THRESHOLD-MIN_LIMITER_THRESHOLD

        const val MIN_NOISEGATE_THRESHOLD : Float = (-100).toFloat()
        const val MAX_NOISEGATE_THRESHOLD : Float = 0.0f;
        const val RANGE_NOISEGATE_THRESHOLD : Float= MAX_NOISEGATE_THRESHOLD-MIN_NOISEGATE_THRESHOLD

        /**
         * A copy of one of AsusAudio's default profiles (utils/asus) in this form, for the helper
         * headsets' settings; the reverb is matched by its value.
         */
        fun from(p: com.teltario.armourycrate.headsetlib.utils.asus.AudioProfileSettings) = AudioProfileSettings(
            p.is_equalizer, p.equalizer, p.equalizer_map, p.is_surround, p.is_bass_boost, p.bass_boost_db_ratio,
            p.is_reverb, AsusReverb.ReverbProfiles.fromInt(p.reverb.value) ?: AsusReverb.ReverbProfiles.NONE,
            p.is_compressor, p.compressor, p.is_voice_clarity, p.voice_clarity,
            p.is_noise_gate, p.noise_gate, p.is_perfect_voice, p.perfect_voice,
        )

    }
}
