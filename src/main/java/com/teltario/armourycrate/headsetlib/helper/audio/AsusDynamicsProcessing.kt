/*
 * Wraps one platform DynamicsProcessing effect and drives four of its stages on each channel:
 * input gain, a ten-band equalizer split across the pre-EQ and post-EQ stages, the multiband
 * compressor used for its noise gate, and the limiter used as a compressor. init creates the
 * effect once and reads the platform's starting stage settings twice, keeping one set as defaults
 * and editing the other as current settings with the band layout. Each stage has a start and stop
 * pair: start pushes the current settings and stop pushes the defaults. Flags gate the equalizer,
 * compressor and noise gate, so their setters only work after the matching start. The setters take
 * 0..1 ratios or dB values, store them in the current settings and push them to the effect.
 */
package com.teltario.armourycrate.headsetlib.helper.audio

import android.media.audiofx.DynamicsProcessing
import android.os.Build
import android.util.Log

/**
 * All state lives in this singleton, so every caller shares one effect instance and one set of
 * flags.
 */
object AsusDynamicsProcessing {
    private const val TAG = "DynamicsProcessing"

    private var channel_number = 0

    /**
     * Null until init succeeds and again after release; the stage methods test it and return early
     * while it is null.
     */
    private var dynamic_processing: DynamicsProcessing? = null
    /**
     * These flags start false and only the start methods set them, so after init alone the setters
     * for these three stages still return false.
     */
    private var is_equalizer_enabled = false
    private var is_compressor_enabled = false
    private var is_noise_gate_enabled = false

    /**
     * Cutoff frequencies in Hz, one per UI band: index i below 5 is pre-EQ band i, and any other
     * index is post-EQ band i - 5, so index 7 is post-EQ band 2 at 4000 Hz.
     */
    private val bandFreqs = intArrayOf(32, 64, 125, 250, 500, 1000, 2000, 4000, 8000, 16000)

    /**
     * Stage settings read before init changes anything; the stop methods push these back to turn a
     * stage off.
     */
    private lateinit var default_inputgain: FloatArray
    private lateinit var default_pre_eqs: Array<DynamicsProcessing.Eq>
    private lateinit var default_mbcs: Array<DynamicsProcessing.Mbc>
    private lateinit var default_post_eqs: Array<DynamicsProcessing.Eq>
    private lateinit var default_limiters: Array<DynamicsProcessing.Limiter>

    /**
     * Settings read by a second round of getter calls and then edited; init, the start methods and
     * the setters push these to the effect.
     */
    private lateinit var cur_inputgain: FloatArray
    private lateinit var cur_pre_eqs: Array<DynamicsProcessing.Eq>
    private lateinit var cur_mbcs: Array<DynamicsProcessing.Mbc>
    private lateinit var cur_post_eqs: Array<DynamicsProcessing.Eq>
    private lateinit var cur_limiters: Array<DynamicsProcessing.Limiter>

    const val INPUT_GAIN_MAX = 9F
    const val INPUT_GAIN_MIN = -6F
    const val EQUALIZER_GAIN_MAX = 12F
    const val EQUALIZER_GAIN_MIN = -12F
    /**
     * A 24 dB span turns a 0..1 ratio into gain as -12 + 24 * ratio, so 0.5 gives 0 dB and 0.25
     * gives -6 dB.
     */
    const val EQUALIZER_GAIN_RANGE = EQUALIZER_GAIN_MAX - EQUALIZER_GAIN_MIN
    const val COMPRESSOR_MAX = 10F
    const val NOISEGATE_MAX = 100F

    fun setChannel_number(channel_number: Int) {
        this.channel_number = channel_number
    }

    /**
     * Returns the live effect's channel count, or 0 before init, after release or below API 28;
     * the value stored by setChannel_number is not read here.
     */
    fun getChannel_number() = if (isSupported()) {
        dynamic_processing?.channelCount ?: 0
    } else 0

    /**
     * DynamicsProcessing exists from API 28 on, so every stage method returns early on older
     * releases.
     */
    private fun isSupported() = if (Build.VERSION.SDK_INT >= 28) {
        true
    } else false

    /**
     * Stages already off skip their work, except input gain, which has no flag and is always reset
     * to the defaults; the results are ignored.
     */
    fun stop() {
        stopInputGain()
        stopEqualizer()
        stopCompressor()
        stopNoiseGate()
    }

    /**
     * Stages already on skip their work, while input gain is always re-pushed from the current
     * values.
     */
    fun start() {
        startInputGain()
        startEqualizer()
        startCompressor()
        startNoiseGate()
    }


    /**
     * Returns true without doing anything if an effect already exists, so a repeated call keeps
     * the current settings.
     */
    fun init(): Boolean {
        if (!isSupported()) {
            return false
        }

        if (dynamic_processing != null) {
            return true
        }

        try {
            // Priority Int.MAX_VALUE, audio session 0 and a null config, which lets the platform
            // choose the stage layout and band counts that the loops below read.
            val processing = DynamicsProcessing(Int.MAX_VALUE, 0, null)
            processing.setEnabled(true)

            // All arrays are sized from this count, and later methods index them up to the live
            // effect's channelCount, so the two counts must agree.
            val channel_count: Int = processing.channelCount
            default_inputgain = FloatArray(channel_count)
            for (i in 0 until channel_count) {
                default_inputgain[i] = processing.getInputGainByChannelIndex(i)
            }

            default_pre_eqs = Array(processing.channelCount) { processing.getPreEqByChannelIndex(it) }
            default_mbcs = Array(processing.channelCount) { processing.getMbcByChannelIndex(it) }
            default_post_eqs = Array(processing.channelCount) { processing.getPostEqByChannelIndex(it) }
            default_limiters = Array(processing.channelCount) { processing.getLimiterByChannelIndex(it) }

            cur_inputgain = FloatArray(channel_count)
            for (i in 0 until channel_count) {
                cur_inputgain[i] = processing.getInputGainByChannelIndex(i)
            }
            cur_pre_eqs = Array(processing.channelCount) { processing.getPreEqByChannelIndex(it) }
            cur_mbcs = Array(processing.channelCount) { processing.getMbcByChannelIndex(it) }
            cur_post_eqs = Array(processing.channelCount) { processing.getPostEqByChannelIndex(it) }
            cur_limiters = Array(processing.channelCount) { processing.getLimiterByChannelIndex(it) }

            // The first five bands live in the pre-EQ, the last five in the post-EQ
            for (i in 0 until channel_count) {
                // Only bands 0..4 are enabled, and any band at index 5 or above gets a cutoff of 0
                // because this stage holds just the first half of bandFreqs.
                for (j in 0 until cur_pre_eqs[i].bandCount) {
                    cur_pre_eqs[i].isEnabled = true
                    cur_pre_eqs[i].getBand(j).isEnabled = j < 5
                    cur_pre_eqs[i].getBand(j).cutoffFrequency =
                        if (j < bandFreqs.size / 2) bandFreqs[j].toFloat() else 0F
                }
                // Every MBC band is enabled here, but noise gate thresholds change only through
                // setNoiseGateThreshold.
                for (j in 0 until cur_mbcs[i].bandCount) {
                    cur_mbcs[i].isEnabled = true
                    cur_mbcs[i].getBand(j).isEnabled = true
                }
                for (j in 0 until cur_post_eqs[i].bandCount) {
                    cur_post_eqs[i].isEnabled = true
                    cur_post_eqs[i].getBand(j).isEnabled = j < 5
                    // Post-EQ band j takes bandFreqs[j + 5], so bands 0..4 cover 1000..16000 Hz,
                    // and band 5 gets 0 so the lookup stays inside the ten-entry table.
                    cur_post_eqs[i].getBand(j).cutoffFrequency =
                        if (j == bandFreqs.size / 2) 0F else bandFreqs[j + 5].toFloat()
                }
                cur_limiters[i].isEnabled = true

                // Pushes the prepared settings for this channel, but the flags stay false, so
                // start must still run before the EQ, compressor or gate setters accept changes.
                processing.setInputGainbyChannel(i, cur_inputgain[i])
                processing.setPreEqByChannelIndex(i, cur_pre_eqs[i])
                processing.setMbcByChannelIndex(i, cur_mbcs[i])
                processing.setPostEqByChannelIndex(i, cur_post_eqs[i])
                processing.setLimiterByChannelIndex(i, cur_limiters[i])
            }
            // Assigned only after every channel is configured, so a failure partway through leaves
            // the field null and a later init starts over.
            dynamic_processing = processing
        } catch (e: Exception) {
            Log.d(TAG, "init: $e")
            return false
        }

        return true
    }

    /**
     * Disables and then releases the effect, and clears the field so init can build a new one;
     * errors are logged and swallowed.
     */
    fun release() {
        if (isSupported() && dynamic_processing != null) {
            try {
                dynamic_processing!!.setEnabled(false)
                dynamic_processing!!.release()
                dynamic_processing = null
            } catch (e: Exception) {
                Log.d(TAG, "release: $e")
            }
        }
    }

    /**
     * Puts back the gain read at init on every channel; input gain has no flag, so this runs
     * whenever the effect exists.
     */
    fun stopInputGain(): Boolean {
        if ((!isSupported() || dynamic_processing == null)) {
            return false
        }

        try {
            for (i in 0 until dynamic_processing!!.channelCount) {
                dynamic_processing!!.setInputGainbyChannel(i, default_inputgain[i])
                dynamic_processing!!.setInputGainbyChannel(i, default_inputgain[i])
            }
        } catch (e: Exception) {
            Log.d(TAG, "stopInputGain: $e")
            return false
        }

        return true
    }

    /**
     * Re-pushes the gains last stored by init or setInputGain.
     */
    fun startInputGain(): Boolean {
        if ((!isSupported() || dynamic_processing == null)) {
            return false
        }

        try {
            for (i in 0 until dynamic_processing!!.channelCount) {
                dynamic_processing!!.setInputGainbyChannel(i, cur_inputgain[i])
                dynamic_processing!!.setInputGainbyChannel(i, cur_inputgain[i])
            }
        } catch (e: Exception) {
            Log.d(TAG, "startInputGain: $e")
            return false
        }

        return true
    }

    /**
     * The flag is cleared before the writes, so if a write throws, the stage still counts as off
     * and setEqualizerBand rejects calls.
     */
    fun stopEqualizer(): Boolean {
        if (!isSupported() || dynamic_processing == null || !is_equalizer_enabled) {
            return false
        }

        try {
            is_equalizer_enabled = false
            for (i in 0 until dynamic_processing!!.channelCount) {
                dynamic_processing!!.setPreEqByChannelIndex(i, default_pre_eqs[i])
                dynamic_processing!!.setPostEqByChannelIndex(i, default_post_eqs[i])
            }
        } catch (e: Exception) {
            Log.d(TAG, "stopEqualizer: $e")
            return false
        }

        return true
    }

    /**
     * The flag is set only after every channel is written, so a failure leaves it false and a
     * later call tries again.
     */
    fun startEqualizer(): Boolean {
        if (!isSupported() || dynamic_processing == null || is_equalizer_enabled) {
            return false
        }

        try {
            for (i in 0 until dynamic_processing!!.channelCount) {
                dynamic_processing!!.setPreEqByChannelIndex(i, cur_pre_eqs[i])
                dynamic_processing!!.setPostEqByChannelIndex(i, cur_post_eqs[i])
            }
            is_equalizer_enabled = true
        } catch (e: Exception) {
            Log.d(TAG, "startEqualizer: $e")
            return false
        }

        return true
    }

    /**
     * The limiter stage acts as the compressor, and stopping puts back the limiter settings read
     * at init.
     */
    fun stopCompressor(): Boolean {
        if (!isSupported() || dynamic_processing == null || !is_compressor_enabled) {
            return false
        }

        try {
            is_compressor_enabled = false
            for (i in 0 until dynamic_processing!!.channelCount) {
                dynamic_processing!!.setLimiterByChannelIndex(i, default_limiters[i])
            }
        } catch (e: Exception) {
            Log.d(TAG, "stopCompressor: $e")
            return false
        }

        return true
    }

    fun startCompressor(): Boolean {
        if (!isSupported() || dynamic_processing == null || is_compressor_enabled) {
            return false
        }

        try {
            for (i in 0 until dynamic_processing!!.channelCount) {
                dynamic_processing!!.setLimiterByChannelIndex(i, cur_limiters[i])
            }
            is_compressor_enabled = true
        } catch (e: Exception) {
            Log.d(TAG, "startCompressor: $e")
            return false
        }

        return true
    }

    /**
     * Follows the stopCompressor pattern for the MBC stage, but it returns nothing, so callers
     * cannot tell whether it ran.
     */
    fun stopNoiseGate() {
        if (!isSupported() || dynamic_processing == null || !is_noise_gate_enabled) {
            return
        }

        try {
            is_noise_gate_enabled = false
            for (i in 0 until dynamic_processing!!.channelCount) {
                dynamic_processing!!.setMbcByChannelIndex(i, default_mbcs[i])
            }
        } catch (e: Exception) {
            Log.d(TAG, "stopNoiseGate: $e")
        }
    }

    /**
     * Re-pushes the MBC settings, including any gate threshold set earlier, and only then marks
     * the gate as on.
     */
    fun startNoiseGate(): Boolean {
        if (!isSupported() || dynamic_processing == null || is_noise_gate_enabled) {
            return false
        }

        try {
            for (i in 0 until dynamic_processing!!.channelCount) {
                dynamic_processing!!.setMbcByChannelIndex(i, cur_mbcs[i])
            }
            is_noise_gate_enabled = true
        } catch (e: Exception) {
            Log.d(TAG, "startNoiseGate: $e")
            return false
        }

        return true
    }

    /**
     * Changes one channel only, and the -6..9 dB range is inclusive, so NaN fails it. A channel
     * index out of range throws inside the try and gives false. There is no flag for this stage,
     * so the gain applies at once even after stopInputGain.
     */
    fun setInputGain(ch_i: Int, dB: Float): Boolean {
        if (!isSupported() || dynamic_processing == null || !(dB >= INPUT_GAIN_MIN && dB <= INPUT_GAIN_MAX)) {
            return false
        }
        try {
            cur_inputgain[ch_i] = dB
            dynamic_processing!!.setInputGainbyChannel(ch_i, cur_inputgain[ch_i])
        } catch (e: Exception) {
            Log.d(TAG, "setInputGain($ch_i, $dB): $e")
            return false
        }
        return true
    }

    /**
     * band_i / 5 picks the stage and band_i % 5 picks the band, so band 7 writes post-EQ band 2. A
     * dB_ratio of 0.75 gives -12 + 24 * 0.75 = 6 dB on every channel.
     */
    fun setEqualizerBand(band_i: Int, dB_ratio: Float): Boolean {
        if (!isSupported() || dynamic_processing == null || !is_equalizer_enabled || (band_i < 0 || bandFreqs.size <= band_i) || !(dB_ratio >= 0 && dB_ratio <= 1)) {
            return false
        }

        try {
            val cur_eqs = if ((band_i / 5) == 0) cur_pre_eqs else cur_post_eqs
            for (i in 0 until dynamic_processing!!.channelCount) {
                cur_eqs[i].getBand(band_i % 5).gain = (EQUALIZER_GAIN_MIN + EQUALIZER_GAIN_RANGE * dB_ratio)
                if ((band_i / 5) == 0) {
                    dynamic_processing!!.setPreEqByChannelIndex(i, cur_eqs[i])
                } else {
                    dynamic_processing!!.setPostEqByChannelIndex(i, cur_eqs[i])
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "setEqualizerBand($band_i, $dB_ratio): $e")
            return false
        }

        return true
    }

    /**
     * Expects exactly ten values in bandFreqs order, each scaled as in setEqualizerBand; both EQ
     * stages are pushed once per channel after all ten gains are set.
     */
    fun setEqualizerByEQProfile(equalizer: FloatArray): Boolean {
        Log.d(TAG, "set system equalizer")

        if (!isSupported() || dynamic_processing == null || !is_equalizer_enabled || equalizer.size != bandFreqs.size) {
            return false
        }

        try {
            for (i in 0 until dynamic_processing!!.channelCount) {
                for (j in bandFreqs.indices) {
                    val cur_eqs = if ((j / 5) == 0) cur_pre_eqs else cur_post_eqs
                    cur_eqs[i].getBand(j % 5).gain = (EQUALIZER_GAIN_MIN + EQUALIZER_GAIN_RANGE * equalizer[j])
                }
                dynamic_processing!!.setPreEqByChannelIndex(i, cur_pre_eqs[i])
                dynamic_processing!!.setPostEqByChannelIndex(i, cur_post_eqs[i])
            }
        } catch (e: Exception) {
            Log.d(TAG, "setEqualizerByEQProfile([${equalizer.joinToString(separator = ",")}]):\n$e")
            return false
        }

        return true
    }

    /**
     * Maps 0..1 to a gate threshold of 0 down to -100 dB, so 0.3 gives -30 dB on every MBC band of
     * every channel.
     */
    fun setNoiseGateThreshold(ratio: Float): Boolean {
        if (!isSupported() || dynamic_processing == null || !is_noise_gate_enabled || !(ratio >= 0 && ratio <= 1)) {
            return false
        }

        try {
            for (i in 0 until dynamic_processing!!.channelCount) {
                for (j in 0 until cur_mbcs[i].bandCount) {
                    cur_mbcs[i].getBand(j).noiseGateThreshold = -NOISEGATE_MAX * ratio
                }
                dynamic_processing!!.setMbcByChannelIndex(i, cur_mbcs[i])
            }
        } catch (e: Exception) {
            Log.d(TAG, "setNoiseGateThreshold($ratio): $e")
            return false
        }

        return true
    }

    /**
     * For example, a ratio of 0.5 gives 1 + 9 * 0.5 = 5.5:1 on every channel.
     */
    fun setCompressorRatio(ratio: Float): Boolean {
        if (!isSupported() || dynamic_processing == null || !is_compressor_enabled || !(ratio >= 0 && ratio <= 1)) {
            return false
        }

        try {
            for (i in 0 until dynamic_processing!!.channelCount) {
                // The 0..1 ratio maps linearly onto a limiter ratio of 1:1..10:1.
                cur_limiters[i].ratio = 1F + (COMPRESSOR_MAX - 1F) * ratio
                dynamic_processing!!.setLimiterByChannelIndex(i, cur_limiters[i])
            }
        } catch (e: Exception) {
            Log.d(TAG, "setCompressorRatio($ratio): $e")
            return false
        }

        return true
    }

    /**
     * The threshold runs from 0 dB down to -10 dB, so 0.4 gives -4 dB, and COMPRESSOR_MAX serves
     * as this dB span.
     */
    fun setCompressorThreshold(ratio: Float): Boolean {
        if (!isSupported() || dynamic_processing == null || !is_compressor_enabled || !(ratio >= 0 && ratio <= 1)) {
            return false
        }

        try {
            for (i in 0 until dynamic_processing!!.channelCount) {
                cur_limiters[i].threshold = -COMPRESSOR_MAX * ratio
                dynamic_processing!!.setLimiterByChannelIndex(i, cur_limiters[i])
            }

        } catch (e: Exception) {
            Log.d(TAG, "setCompressorThreshold($ratio): $e")
            return false
        }

        return true
    }
}
