/*
 * Drives an Android DynamicsProcessing effect on an audio session to provide a 10-band equalizer,
 * a limiter-based compressor and per-channel input gain. init creates the effect, saves a copy of
 * each channel's input gain, limiter, multiband compressor and pre/post EQ as defaults, then
 * replays the stored cur_* requests. The setters record each request in cur_* before checking
 * whether an effect exists, so settings made before init are applied when init runs. reset writes
 * the saved defaults back and clears the requests; release writes the defaults back and frees the
 * effect but keeps the requests. setDynamicsProcessing turns a profile and its settings into
 * equalizer and compressor calls.
 */
package com.teltario.armourycrate.headsetlib.helper.android

import android.media.audiofx.DynamicsProcessing

import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.AudioProfileSettings
import com.teltario.armourycrate.headsetlib.utils.asus.ProfileConverter

object AsusDynamicsProcessing {
    private val TAG = "AsusDynamicsProcessing"

    private val LOG_METHODS_COMMANDS = true
    private val LOG_METHODS_ERROR = true

    private val EQUALIZER_GAIN_MIN = -12.0f
    private val EQUALIZER_GAIN_MAX = 12.0f
    private val EQUALIZER_GAIN_RANGE = (EQUALIZER_GAIN_MAX - EQUALIZER_GAIN_MIN)
    /**
     * These are the cutoff frequencies in Hz. The first five go to the pre-EQ and the last five to
     * the post-EQ, and the length of 10 is the size an equalizer array must have.
     */
    private val bandFreq = intArrayOf(32, 64, 125, 250, 500, 1000, 2000, 4000, 8000, 16000)

    /**
     * A compressor ratio of 0 to 1 is scaled by this value to a limiter threshold of 0 to -10 dB.
     */
    private val COMPRESSOR_MAX = 10.0f

    private val NOISE_GATE_MAX = 100.0f

    /**
     * setInputGain accepts only dB values within this range.
     */
    public const val INPUT_GAIN_MIN = -6.0f
    public const val INPUT_GAIN_MAX = 9.0f


    private var dynamic_processing : DynamicsProcessing? = null
    private var default_enabled : Boolean = false
    /**
     * These are filled only by init, with one entry per channel, and are read back by reset and
     * release.
     */
    private lateinit var default_input_gains: FloatArray
    private lateinit var default_limiters: Array<DynamicsProcessing.Limiter>
    private lateinit var default_mbcs: Array<DynamicsProcessing.Mbc>
    private lateinit var default_pre_eqs: Array<DynamicsProcessing.Eq>
    private lateinit var default_post_eqs: Array<DynamicsProcessing.Eq>

    /**
     * These record the requested settings, where null means no request has been made. They stay
     * set across release and are cleared by reset.
     */
    private var cur_enabled : Boolean? = null
    private var cur_input_gains: FloatArray? = null
    private var cur_compressor_enabled : Boolean? = null
    private var cur_compressor: Float? = null
    private var cur_noise_gate_enabled : Boolean? = null
    private var cur_noise_gate: Float? = null
    private var cur_eqs_enabled : Boolean? = null
    private var cur_eqs: FloatArray? = null


    fun init(id: Int)
    {
        try {
            if (dynamic_processing != null) release()
            // Int.MAX_VALUE is passed as the priority, and the null config leaves the effect with
            // the platform's default configuration.
            dynamic_processing = DynamicsProcessing(Int.MAX_VALUE, id, null)
            dynamic_processing?.let{
                default_enabled = it.enabled

                // 備份預設值
                it.apply{
                    // Inside apply, `it` in each lambda is the channel index.
                    default_input_gains           = FloatArray(channelCount){getInputGainByChannelIndex(it)}
                    default_limiters    = Array<DynamicsProcessing.Limiter>(channelCount){getLimiterByChannelIndex(it)}
                    default_mbcs        = Array<DynamicsProcessing.Mbc>(channelCount){getMbcByChannelIndex(it)}
                    default_pre_eqs               = Array<DynamicsProcessing.Eq>(channelCount){getPreEqByChannelIndex(it)}
                    default_post_eqs               = Array<DynamicsProcessing.Eq>(channelCount){getPostEqByChannelIndex(it)}
                }

                // 載入使用者設定
                cur_enabled?.let{ value -> it.enabled=value }
                cur_input_gains?.let{ cur_value->
                    it.apply{
                        for (i in 0 until channelCount) {
                            setInputGainbyChannel(i, cur_value[i])
                        }
                    }
                }
                // Replaying goes through the private setters, which store the same values into
                // cur_* again and then push them to the new effect.
                cur_compressor_enabled?.let{isEnabled->
                    cur_compressor?.let{value->
                        setCompressorThreshold(isEnabled, value)
                    }
                }
                cur_eqs_enabled?.let{isEnabled->
                    cur_eqs?.let{equalizer->
                        setEqualizerByEQProfile(isEnabled, equalizer)
                    }
                }
            }

        } catch(e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, this::init.name, "msg=${e}")
        }
    }

    fun release()
    {
        try {
            dynamic_processing?.let{
                it.apply{
                    for (i in 0 until channelCount) {
                        // 還原預設值
                        setInputGainbyChannel(i, default_input_gains[i])
                        setLimiterByChannelIndex(i, default_limiters[i])
                        setMbcByChannelIndex(i, default_mbcs[i])
                        setPreEqByChannelIndex(i, default_pre_eqs[i])
                        setPostEqByChannelIndex(i, default_post_eqs[i])

                    }
                }
                // 還原預設值
                it.enabled = default_enabled
                // 釋放obj
                it.release()
            }
            // The default arrays are left as they are; the next init overwrites them.
            dynamic_processing = null
            default_enabled = false
        } catch(e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, this::release.name, "msg=${e}")
        }
    }

    fun reset()
    {
        try {
            dynamic_processing?.let{
                it.apply{
                    for (i in 0 until channelCount) {
                        // 還原預設值
                        setInputGainbyChannel(i, default_input_gains[i])

                        setLimiterByChannelIndex(i, default_limiters[i])
                        setMbcByChannelIndex(i, default_mbcs[i])
                        setPreEqByChannelIndex(i, default_pre_eqs[i])
                        setPostEqByChannelIndex(i, default_post_eqs[i])
                    }
                }
                // 還原預設值
                it.enabled = default_enabled
            }
            cur_enabled = null
            cur_input_gains = null
            cur_compressor_enabled = null
            cur_compressor = null
            cur_noise_gate_enabled = null
            cur_noise_gate = null
            cur_eqs_enabled = null
            cur_eqs = null
        } catch(e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, this::reset.name, "msg=${e}")
        }
    }

    fun setDynamicsProcessing(audioProfile: AsusAudio.AudioProfiles, settings: AudioProfileSettings)
    {
        cur_enabled = true

        var profile = ProfileConverter.convertProfile(audioProfile, settings.equalizer)
        // The `!!` throws if equalizer_map has no entry for the converted profile. This method has
        // no try block, so that exception reaches the caller.
        setEqualizerByEQProfile(settings.is_equalizer, settings.equalizer_map[profile]!!)
        // The compressor setting is divided by 100 to get a ratio, so a setting of 40 gives 0.4,
        // which becomes a -4 dB threshold.
        setCompressorThreshold(settings.is_compressor, settings.compressor/100.0f)
    }

    fun setInputGain(channel: Int, dB: Float)
    {
        try {
            Logger.log(LOG_METHODS_COMMANDS, TAG, this::setInputGain.name, "channel=${channel}, dB=${dB}")
            // Out-of-range values are only logged, so the stored gains stay unchanged.
            if (dynamic_processing==null || !(INPUT_GAIN_MIN<=dB && dB<=INPUT_GAIN_MAX)) {
                Logger.logE(LOG_METHODS_ERROR, TAG, this::setInputGain.name, "dynamic_processing=${dynamic_processing}, dB=${dB}")
                return
            }

            cur_enabled = true

            dynamic_processing?.let{
                it.enabled = (cur_enabled == true)

                // The first call copies every channel's current gain from the effect, so when init
                // replays this array, the channels that were never set keep their previous values.
                if (cur_input_gains == null) {
                    it.apply{
                        cur_input_gains = FloatArray(channelCount)
                        for (i in 0 until channelCount) {
                            cur_input_gains!![i] = getInputGainByChannelIndex(i)
                        }
                    }
                }

                cur_input_gains?.let{
                    // A channel outside 0 until channelCount throws here. The catch logs it, and
                    // the effect is not updated.
                    it[channel] = dB
                }
                it.setInputGainbyChannel(channel, dB)
            }
        } catch(e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, this::setInputGain.name, "msg=${e}")
        }
    }

    private fun setCompressorThreshold(isEnabled: Boolean, ratio: Float)
    {
        try {
            cur_compressor_enabled = isEnabled
            cur_compressor = ratio
            Logger.log(LOG_METHODS_COMMANDS, TAG, this::setCompressorThreshold.name, "isEnabled=${isEnabled}, ratio=${ratio}")
            // The request is stored before this check, so an out-of-range ratio is remembered and
            // init will try it again, though here it is only logged.
            if (dynamic_processing==null || !(0 <= ratio && ratio <= 1)) {
                Logger.logE(LOG_METHODS_ERROR, TAG, this::setCompressorThreshold.name, "dynamic_processing=${dynamic_processing}, ratio=${ratio}")
                return
            }
            dynamic_processing?.let{
                // The whole effect is switched on only if a public setter has marked cur_enabled
                // as true.
                it.enabled = (cur_enabled == true)
                it.apply {
                    for (i in 0 until channelCount) {
                        // Each limiter is read, changed, and then written back with
                        // setLimiterByChannelIndex.
                        var limiter = getLimiterByChannelIndex(i)
                        limiter.setEnabled(isEnabled)
                        // For example, a ratio of 0.25 gives a threshold of -0.25 * 10 = -2.5 dB.
                        limiter.setThreshold(-ratio * COMPRESSOR_MAX)
                        setLimiterByChannelIndex(i, limiter)
                    }
                }
            }
        } catch(e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, this::setCompressorThreshold.name, "msg=${e}")
        }
    }

    private fun setNoiseGateThreshold(isEnabled: Boolean, ratio: Float)
    {
        try {
            cur_noise_gate_enabled = isEnabled
            cur_noise_gate = ratio
            Logger.log(LOG_METHODS_COMMANDS, TAG, this::setNoiseGateThreshold.name, "isEnabled=${isEnabled}, ratio=${ratio}")
            if (dynamic_processing==null || !(0 <= ratio && ratio <= 1)) {
                Logger.logE(LOG_METHODS_ERROR, TAG, this::setNoiseGateThreshold.name, "dynamic_processing=${dynamic_processing}, ratio=${ratio}")
                return
            }
            dynamic_processing?.let{
                it.enabled = (cur_enabled == true)
                it.apply {
                    for (i in 0 until channelCount) {
                        var mbc = getMbcByChannelIndex(i)
                        mbc.setEnabled(isEnabled)
                        for (j in 0 until mbc.bandCount) {
                            mbc.getBand(j).setEnabled(isEnabled)
                            // Every band of each channel's multiband compressor gets the same gate
                            // threshold; for example, a ratio of 0.25 gives -25 dB.
                            mbc.getBand(j).setNoiseGateThreshold(-ratio * NOISE_GATE_MAX)
                        }
                        setMbcByChannelIndex(i, mbc)
                    }
                }
            }
        } catch(e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, this::setNoiseGateThreshold.name, "msg=${e}")
        }
    }

    private fun setEqualizerByEQProfile(isEnabled: Boolean, equalizer: FloatArray)
    {
        try {
            cur_eqs_enabled = isEnabled
            cur_eqs = equalizer
            Logger.log(LOG_METHODS_COMMANDS, TAG, this::setEqualizerByEQProfile.name, "isEnabled=${isEnabled}, equalizer.count()=${equalizer.count()}")
            // The array must have exactly 10 values, one for each entry in bandFreq. Any other
            // length is logged and nothing is applied.
            if (dynamic_processing==null || equalizer.count() != bandFreq.size) {
                Logger.logE(LOG_METHODS_ERROR, TAG, this::setEqualizerByEQProfile.name, "dynamic_processing=${dynamic_processing}, equalizer.count()=${equalizer.count()}")
                return
            }
            dynamic_processing?.let{
                it.enabled = (cur_enabled == true)
                it.apply {
                    for (channel in 0 until channelCount) {
                        val eq = getPreEqByChannelIndex(channel)
                        val post_eq = getPostEqByChannelIndex(channel)
                        for (band_idx in bandFreq.indices) {
                            // Indices 0 to 4 go to the pre-EQ bands 0 to 4 (32 to 500 Hz), and
                            // indices 5 to 9 go to the post-EQ bands 0 to 4 (1000 to 16000 Hz).
                            // For example, index 7 sets post-EQ band 2 to 4000 Hz. Each stage must
                            // have at least five bands, otherwise getBand throws and the catch
                            // logs it.
                            if (band_idx / 5 < 1) {
                                eq.setEnabled(isEnabled)
                                eq.getBand(band_idx % 5).setEnabled(isEnabled)
                                eq.getBand(band_idx % 5).setCutoffFrequency(bandFreq[band_idx].toFloat())
                                // A value of 0 to 1 is mapped linearly to -12 to +12 dB: 0 gives
                                // -12 dB, 0.5 gives 0 dB, and 0.75 gives 0.75 * 24 - 12 = 6 dB.
                                eq.getBand(band_idx % 5).setGain(equalizer[band_idx] * EQUALIZER_GAIN_RANGE + EQUALIZER_GAIN_MIN)
                            } else {
                                post_eq.setEnabled(isEnabled)
                                post_eq.getBand(band_idx % 5).setEnabled(isEnabled)
                                post_eq.getBand(band_idx % 5).setCutoffFrequency(bandFreq[band_idx].toFloat())
                                post_eq.getBand(band_idx % 5).setGain(equalizer[band_idx] * EQUALIZER_GAIN_RANGE + EQUALIZER_GAIN_MIN)
                            }
                        }
                        // Both stages are written back for every channel, so all channels end up
                        // with the same curve.
                        setPreEqByChannelIndex(channel, eq)
                        setPostEqByChannelIndex(channel, post_eq)
                    }
                }
            }
        } catch(e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, this::setEqualizerByEQProfile.name, "msg=${e}")
        }
    }

}
