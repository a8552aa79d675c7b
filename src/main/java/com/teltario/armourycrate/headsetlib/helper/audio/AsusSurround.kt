/*
 * Holds one process-wide Virtualizer on the global output mix and drives it as an on/off surround
 * switch. init creates and enables the effect. start and stop then toggle between full and zero
 * strength through setStrength with mode 2, and is_enabled guards them so repeated calls do
 * nothing. release disables and frees the effect and clears the flag so that init can rebuild it.
 */
package com.teltario.armourycrate.headsetlib.helper.audio

import android.media.audiofx.Virtualizer
import android.util.Log

object AsusSurround {
    val STRENGTH_MIN: Short = 0
    val STRENGTH_MAX: Short = 1000
    val STRENGTH_RANGE: Int = (STRENGTH_MAX - STRENGTH_MIN)

    private var is_enabled: Boolean = false

    private var virtualizer: Virtualizer? = null

    private var default_strength: Short = 0

    fun stop() {
        if (virtualizer != null && is_enabled) {
            try {
                is_enabled = false
                // Off is expressed as zero strength; the effect itself stays enabled.
                setStrength(STRENGTH_MIN, 2)
            } catch (e: Exception) {
                Log.d("Surround", "stop: $e")
            }
        }
    }

    fun start() {
        if (virtualizer != null && !is_enabled) {
            try {
                is_enabled = true
                setStrength(STRENGTH_MAX, 2)
            } catch (e: Exception) {
                Log.d("Surround", "start: $e")
            }
        }
    }

    fun init(): Boolean {
        if (virtualizer != null) {
            return true
        }
        return try {
            val v = Virtualizer(
                    0,
                    0
            )
            default_strength = v.roundedStrength
            v.enabled = true
            virtualizer = v
            true
        } catch (e: Exception) {
            Log.d("Surround", "init: $e")
            false
        }
    }

    fun release() {
        if (virtualizer == null) {
            return
        }
        try {
            virtualizer!!.enabled = false
            virtualizer!!.release()
            virtualizer = null
            is_enabled = false
        } catch (e: Exception) {
            Log.d("Surround", "release: $e")
        }
    }

    fun setStrength(strength: Short, mode: Int): Boolean {
        // Only the range is checked, not is_enabled, which lets start and stop call this right
        // after changing the flag.
        if (virtualizer == null || strength < STRENGTH_MIN || strength > STRENGTH_MAX) {
            return false
        }
        try {
            Log.d("Surround", "setStrength(${strength.toInt()})")
            // The mode is forced before each strength change, so every call reasserts it.
            virtualizer!!.forceVirtualizationMode(mode)
            virtualizer!!.setStrength(strength)
            return true
        } catch (e: Exception) {
            Log.d("Surround", "setStrength(${strength.toInt()}, $mode): $e")
            return false
        }
    }
}
