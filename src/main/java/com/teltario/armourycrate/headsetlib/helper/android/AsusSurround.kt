/*
 * Follows the same lifecycle as the reverb wrapper but around an Android Virtualizer. init
 * captures the effect's enabled flag and rounded strength as defaults and replays the last
 * requested state. reset restores the defaults and drops the request; release restores the
 * defaults and frees the effect. setStrength maps a 0..1 ratio onto the 0..1000 strength scale and
 * forces the virtualization mode each time it reaches the effect.
 */
package com.teltario.armourycrate.headsetlib.helper.android

import android.media.audiofx.Virtualizer

import com.teltario.armourycrate.headsetlib.utils.Logger

object AsusSurround {
    private const val TAG = "AsusSurround"
    private const val LOG_METHODS_ERROR = true
    private const val LOG_METHODS_COMMANDS = true
    private var virtual_surround_sound: Virtualizer? = null
    private const val STRENGTH_MIN: Short = 0
    private const val STRENGTH_MAX: Short = 1000
    /**
     * Subtracting one Short from another gives an Int, so this range is the Int 1000.
     */
    private const val STRENGTH_RANGE = STRENGTH_MAX - STRENGTH_MIN
    private var default_enabled: Boolean = false
    private var default_strength: Short = 0
    private var cur_enabled: Boolean? = null
    private var cur_strength: Short? = null

    fun init(id: Int = 0) {
        try {
            if (virtual_surround_sound != null) {
                release()
            }
            virtual_surround_sound = Virtualizer(100, id)?.apply {
                default_enabled = this.enabled
                default_strength = this.roundedStrength
                cur_enabled?.let { this.enabled = it }
                cur_strength?.let { this.setStrength(it) }
            }
        } catch (e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, "init", "msg=$e")
        }
    }

    fun release() {
        try {
            virtual_surround_sound?.apply {
                this.setStrength(default_strength)
                this.enabled = default_enabled
                this.release()
            }
            virtual_surround_sound = null
            default_enabled = false
            default_strength = 0
        } catch (e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, "release", "msg=$e")
        }
    }

    fun reset() {
        try {
            virtual_surround_sound?.apply {
                this.setStrength(default_strength)
                this.enabled = default_enabled
            }
            cur_enabled = null
            cur_strength = null
        } catch (e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, "reset", "msg=$e")
        }
    }

    fun setStrength(isEnabled: Boolean, ratio: Float = 1f,
                    mode: Int = 2) {
        try {
            cur_enabled = isEnabled
            // Example: ratio 0.25 gives 0 + 1000 * 0.25 = 250.0, which truncates to 250. This
            // value is recorded before the range check below.
            cur_strength = (STRENGTH_MIN + STRENGTH_RANGE * ratio).toInt().toShort()
            Logger.log(
                LOG_METHODS_COMMANDS,
                TAG,
                "setStrength",
                "isEnabled=$isEnabled, value=$ratio->$cur_strength"
            )
            // Check ratio range (0~1)
            if (virtual_surround_sound == null || ratio !in 0f..1f) {
                Logger.logE(
                    LOG_METHODS_ERROR,
                    TAG,
                    "setStrength",
                    "virtual_surround_sound=$virtual_surround_sound, ratio=$ratio"
                )
                // A missing effect or a ratio outside 0..1 returns here and leaves the effect
                // untouched.
                return
            }
            virtual_surround_sound?.apply {
                this.enabled = isEnabled
                // cur_strength was assigned earlier in this same call, so it is not null here.
                this.setStrength(cur_strength!!)
                // The mode is passed through unchanged on every call; the callers in AudioHelper
                // rely on the default of 2.
                this.forceVirtualizationMode(mode)
            }
        } catch (e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, "setStrength", "msg=$e")
        }
    }
}
