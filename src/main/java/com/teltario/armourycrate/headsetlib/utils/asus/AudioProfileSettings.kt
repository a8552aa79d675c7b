/*
 * Holds one mutable set of audio settings: an equalizer choice with its band data map, surround,
 * bass boost, reverb and four microphone effects. Each effect is paired with an on/off flag.
 * Because this is a data class, copy(), equals() and hashCode() cover every constructor field.
 */
package com.teltario.armourycrate.headsetlib.utils.asus

import com.teltario.armourycrate.headsetlib.helper.android.AsusReverb
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.EqDataProfiles
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.ValidEqualizerProfiles
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.equalizerProfileMap

data class AudioProfileSettings(

    var is_equalizer: Boolean = false,
    var equalizer: ValidEqualizerProfiles = ValidEqualizerProfiles.DEFAULT,
    var equalizer_map: Map<EqDataProfiles, FloatArray> = equalizerProfileMap,

    //AI SURROUND
    var is_dirac: Boolean = false,
    var is_surround: Boolean = false,

    //VOLUME BOOST
    var is_bass_boost: Boolean = false,
    var bass_boost_db_ratio: Float = 0F,

    //SOUND EFFECT REVERB
    var is_reverb: Boolean = false,
    var reverb: AsusReverb.ReverbProfiles = AsusReverb.ReverbProfiles.NONE,

    //MICROPHONE
    var is_compressor: Boolean = false,
    var compressor: Int = 0,
    var is_voice_clarity: Boolean = false,
    var voice_clarity: Int = 0,
    var is_noise_gate: Boolean = false,
    var noise_gate: Int = 0,
    var is_perfect_voice: Boolean = false,
    var perfect_voice: Int = 0
) {
    companion object {
        const val MAX_EQUALIZER_GAIN = 100F
        const val MIN_EQUALIZER_GAIN = 0F
        /**
         * The range equals the maximum only because the minimum is 0, so 100 - 0 = 100.
         */
        const val EQUALIZER_RANGE = MAX_EQUALIZER_GAIN // the original EQ data should be in 0~100
    }
}
