/*
 * Wraps one Android BassBoost effect bound to an audio session and keeps the user's last request
 * so it can be reapplied. init creates the effect, saves the effect's own enabled state and
 * strength as defaults, and then reapplies any stored request. setStrength records the request
 * first and applies it only when an effect exists, so a request made before init takes effect at
 * the next init. reset and release both write the saved defaults back, and release also frees the
 * effect. Exceptions are caught and logged, not thrown.
 */
package com.teltario.armourycrate.headsetlib.helper.android

import android.media.audiofx.BassBoost

import com.teltario.armourycrate.headsetlib.utils.Logger

object AsusBassBoost {
    private val TAG = "AsusBassBoost"

    private val LOG_METHODS_COMMANDS = true
    private val LOG_METHODS_ERROR = true

    private val STRENGTH_MIN = 0
    private val STRENGTH_MAX = 1000
    /**
     * The strength range is 1000, so a ratio of 0.5 maps to strength 500.
     */
    private val STRENGTH_RANGE = (STRENGTH_MAX - STRENGTH_MIN)


    private var bass_boost : BassBoost? = null
    private var default_enabled : Boolean = false
    private var default_strength: Short = 0

    /**
     * A null value means nothing has been requested. These values survive release so the next init
     * can reapply them; only reset clears them.
     */
    private var cur_enabled : Boolean? = null
    private var cur_strength: Short? = null

    fun init(id: Int)
    {
        try {
            // Releasing first puts the old effect back to its defaults before it is replaced.
            if (bass_boost != null) release()
            bass_boost = BassBoost(100, id)
            bass_boost?.let{
                default_enabled = it.enabled
                // These defaults are read before any stored request is applied, so they reflect
                // the effect's state before any changes from here.
                default_strength = it.roundedStrength.toShort()
                // 載入使用者設定
                cur_enabled?.let{ value -> it.enabled=value }
                cur_strength?.let{ value -> it.setStrength(value) }
            }

        } catch(e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, this::init.name, "msg=${e}")
        }
    }

    fun release()
    {
        try {
            bass_boost?.let{
                // 還原預設值
                it.setStrength(default_strength)
                it.enabled = default_enabled
                // 釋放obj
                it.release()
            }
            bass_boost = null
            default_enabled = false
            default_strength = 0
        } catch(e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, this::release.name, "msg=${e}")
        }
    }

    fun reset()
    {
        try {
            // 還原預設值
            bass_boost?.let{
                it.setStrength(default_strength)
                it.enabled = default_enabled
            }
            cur_enabled = null
            cur_strength = null
        } catch(e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, this::reset.name, "msg=${e}")
        }
    }

    fun setStrength(isEnabled: Boolean, ratio: Float)
    {
        try {
            cur_enabled = isEnabled
            // This runs before the range check, so the request is kept even when no effect exists
            // yet. For example, a ratio of 0.37 gives 0.37 * 1000 = 370.0, which becomes 370.
            cur_strength = (STRENGTH_MIN + (ratio * STRENGTH_RANGE)).toInt().toShort()
            Logger.log(LOG_METHODS_COMMANDS, TAG, this::setStrength.name, "isEnabled=${isEnabled}, value=${ratio}->${cur_strength}")
            if (bass_boost == null || !(0 <= ratio && ratio <= 1)) {
                Logger.logE(LOG_METHODS_ERROR, TAG, this::setStrength.name, "bass_boost=${bass_boost}, ratio=${ratio}")
                return
            }
            bass_boost?.let{
                it.enabled = isEnabled
                it.setStrength(cur_strength!!)
            }
        } catch(e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, this::setStrength.name, "msg=${e}")
        }
    }

}
