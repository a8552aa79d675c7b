/*
 * Wraps one Android BassBoost effect bound to an audio session id and remembers the last requested
 * on/off flag and strength, so they survive re-creating the effect. init builds the effect, saves
 * its starting flag and strength as defaults, then reapplies any remembered request. setStrength
 * records each request and applies it only when an effect exists and the ratio is in 0..1. release
 * writes the defaults back before freeing the effect.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.audio

import android.media.audiofx.BassBoost

import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger

internal object AsusBassBoost {

    private const val TAG = "AsusBassBoost"

    /**
     * Null until init succeeds, and again after release or a failed init.
     */
    private var bass_boost: BassBoost? = null

    private var default_enabled: Boolean = false
    private var default_strength: Short = 0

    //Strength
    private var cur_enabled: Boolean? = null
    /**
     * Null means nothing was ever requested, so init leaves the effect's own setting; these values
     * are not cleared by release.
     */
    private var cur_strength: Short? = null

    fun init(id: Int) {
        try {
            if (bass_boost != null) {
                // Restores the old effect's defaults and frees it before a new one replaces it.
                release()
            }

            // Priority 100, attached to the given audio session id.
            val boost: BassBoost = BassBoost(100, id)
            bass_boost = boost

            // Default setting
            default_enabled = boost.enabled
            default_strength = boost.roundedStrength

            // Strength
            cur_enabled?.let {
                bass_boost?.enabled = it
            }
            cur_strength?.let {
                bass_boost?.setStrength(it)
            }
        } catch (e: Exception) {
            Logger.logE(true, TAG, "Failed to init: $e")
        }
    }

    fun release() {
        try {
            bass_boost?.let {
                // Restoring the starting values before release returns the session's effect to how
                // init found it.
                it.setStrength(default_strength)
                it.enabled = default_enabled
                it.release()
            }
            bass_boost = null

            default_enabled = false
            default_strength = 0
        } catch (e: Exception) {
            Logger.logE(true, TAG, "Failed to release: $e")
        }
    }

    private const val STRENGTH_RANGE = 1000
    private const val STRENGTH_MIN = 0
    private const val STRENGTH_MAX = STRENGTH_MIN + STRENGTH_RANGE
    fun setStrength(isEnabled:Boolean, ratio:Float) {
        try {
            cur_enabled = isEnabled
            // Map the 0..1 ratio onto the effect's strength range
            cur_strength = (STRENGTH_MIN + (ratio * STRENGTH_RANGE).toInt()).toShort()
            Logger.log(true, TAG, "isEnabled=$isEnabled, value=$ratio->${cur_strength}")
            // Only ratios in 0..1 reach the effect, which keeps the strength within 0..1000.
            if (bass_boost == null || ratio !in 0.0f..1.0f) {
                Logger.logE(true, TAG, "bass_boost=$bass_boost, ratio=$ratio")
            } else {
                bass_boost?.let {
                    it.enabled = isEnabled
                    it.setStrength(cur_strength!!)
                }
            }
        } catch (e: Exception) {
            Logger.logE(true, TAG, "Failed to setStrength: $e")
        }
    }
}
