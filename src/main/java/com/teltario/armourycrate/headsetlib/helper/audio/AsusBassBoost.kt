/*
 * Keeps one process-wide BassBoost effect on the global output mix and tracks a user strength
 * separately from the effect's default. init must run first; until it succeeds, every other call
 * either does nothing or returns false. stop saves the current strength and drops the effect back
 * to its default level while leaving the effect enabled. start reapplies the saved strength, and
 * release restores the default before freeing the effect so that init can build a new one.
 */
package com.teltario.armourycrate.headsetlib.helper.audio

import android.media.audiofx.BassBoost
import android.util.Log

object AsusBassBoost {

    /**
     * Logical on/off flag, separate from the effect's own enabled state; both setStrength
     * overloads refuse changes while it is false.
     */
    private var is_enabled: Boolean = false
    private var cur_strength: Short = 0
    private var default_strength: Short = 0
    private var bassboost: BassBoost? = null

    const val STRENGTH_MIN: Int = 0
    const val STRENGTH_MAX: Int = 1000
    const val STRENGTH_RANGE: Int = (STRENGTH_MAX - STRENGTH_MIN)

    fun stop() {
        if (bassboost != null && is_enabled) {
            try {
                is_enabled = false
                // Reads back the strength the effect actually holds before resetting it, so that
                // start can restore that value.
                cur_strength = bassboost!!.roundedStrength
                bassboost!!.setStrength(default_strength)
            } catch (e: Exception) {
                Log.d("BassBoost", "stop: $e")
            }
        }
    }

    fun start() {
        if (bassboost != null && !is_enabled) {
            try {
                is_enabled = true
                bassboost!!.setStrength(cur_strength)
            } catch (e: Exception) {
                Log.d("BassBoost", "start: $e")
            }
        }
    }

    fun init(): Boolean {
        if (bassboost != null) {
            return true
        }
        return try {
            // Priority 0 on audio session 0, which is the global output mix.
            val new_bass_boost = BassBoost(
                0,
                0
            )
            default_strength = new_bass_boost.roundedStrength
            cur_strength = new_bass_boost.roundedStrength
            new_bass_boost.enabled = true
            bassboost = new_bass_boost
            is_enabled = true
            true
        } catch (e: Exception) {
            Log.d("BassBoost", "init: $e")
            false
        }
    }

    fun release() {
        if (bassboost == null) {
            return
        }
        try {
            is_enabled = false
            bassboost!!.setStrength(default_strength)
            bassboost!!.enabled = false
            bassboost!!.release()
            bassboost = null
        } catch (e: Exception) {
            Log.d("BassBoost", "release: $e")
        }
    }

    fun setStrength(strength: Short): Boolean {
        if (bassboost == null || !is_enabled || strength < STRENGTH_MIN || strength > STRENGTH_MAX) {
            return false
        }
        try {
            Log.d("BassBoost", "setStrength(${strength.toInt()}) str: $strength")
            bassboost!!.setStrength(strength)
            cur_strength = strength
            return true
        } catch (e: Exception) {
            Log.d("BassBoost", "setStrength(${strength.toInt()}): $e")
            return false
        }
    }

    fun setStrength(str_ratio: Float): Boolean {
        if (bassboost == null || !is_enabled || str_ratio < 0.0f || str_ratio > 1.0f) {
            return false
        }

        try {
            Log.d("BassBoost", "setStrength($str_ratio->${cur_strength.toInt()})")
            // Maps the 0..1 ratio linearly onto 0..1000 and truncates the result; for example, 0.5
            // gives 500 and 0.3337 gives 333.
            cur_strength = ((STRENGTH_MIN + STRENGTH_RANGE.toFloat() * str_ratio).toInt()).toShort()
            bassboost!!.setStrength(cur_strength)
            return true
        } catch (e: Exception) {
            Log.d("BassBoost", "setStrength($str_ratio->${cur_strength.toInt()}: $e")
            return false
        }
    }
}
