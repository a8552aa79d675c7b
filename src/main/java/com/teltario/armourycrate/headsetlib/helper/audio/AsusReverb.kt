/*
 * Wraps a single process-wide PresetReverb on the global output mix and maps the app's four reverb
 * profiles to platform presets. init builds the effect in the enabled state, releasing any earlier
 * one first, and remembers its starting preset as the default. stop and release both put that
 * default preset back before disabling the effect. setPreset switches presets through stop and
 * start, so a preset value of 0 leaves the reverb disabled.
 */
package com.teltario.armourycrate.headsetlib.helper.audio

import android.media.audiofx.PresetReverb
import android.util.Log

object AsusReverb {
    enum class ReverbProfiles (val value: Int) {
        NONE (0),
        STUDIO (1),
        THEATER(2),
        LIVE (3)
            ;
        companion object {
            private val values = values()
            /**
             * Returns null when no profile has the given value.
             */
            fun fromInt(value: Int) = values.firstOrNull { it.value == value }
        }
    }

    private var default_preset: Short = 0
    private var preset_reverb: PresetReverb? = null

    /**
     * Profile-to-preset table; reverbProfileMap exposes it through the read-only Map interface.
     */
    private val ReverbProfileMap: Map<ReverbProfiles, Short> = hashMapOf(
            ReverbProfiles.NONE to PresetReverb.PRESET_NONE,
            ReverbProfiles.STUDIO to PresetReverb.PRESET_SMALLROOM,
            ReverbProfiles.THEATER to PresetReverb.PRESET_LARGEHALL,
            ReverbProfiles.LIVE to PresetReverb.PRESET_PLATE
            )

    val reverbProfileMap: Map<ReverbProfiles, Short> get() = ReverbProfileMap

    fun stop() {
        if (preset_reverb == null) {
            return
        }
        // If the effect is already disabled, stop has nothing to undo, so it returns before
        // touching the preset.
        if (!preset_reverb!!.enabled) {
            return
        }
        try {
            preset_reverb!!.preset = default_preset
            preset_reverb!!.enabled = false
        } catch (e: Exception) {
            Log.d("Reverb", "stop: $e")
        }

    }

    fun start() {
        if (preset_reverb == null) {
            return
        }
        if (preset_reverb!!.enabled) {
            return
        }
        try {
            preset_reverb!!.enabled = true
        } catch (e: Exception) {
            Log.d("Reverb", "start: $e")
        }

    }

    fun init(): Boolean {
        if (preset_reverb != null) {
            // An existing effect is released and replaced rather than reused.
            release()
        }
        return try {
            val reverb = PresetReverb(
                0,
                0
            )
            default_preset = reverb.preset
            reverb.enabled = true
            preset_reverb = reverb
            true
        } catch (e: Exception) {
            Log.d("Reverb", "init: $e")
            false
        }

    }

    fun release() {
        if (preset_reverb == null) {
            return
        }
        try {
            preset_reverb!!.preset = default_preset
            preset_reverb!!.enabled = false
            preset_reverb!!.release()
            preset_reverb = null
        } catch (e: Exception) {
            Log.d("Reverb", "release: $e")
        }

    }

    fun setPreset(preset: Short): Boolean {
        if (preset_reverb == null) {
            return false
        }
        return try {
            stop()
            // Zero, the platform's PRESET_NONE, is handled by leaving the effect stopped at its
            // default preset; any other value is applied and the effect is re-enabled.
            if (preset.toInt() != 0) {
                preset_reverb!!.preset = preset
                start()
            }
            true
        } catch (e: Exception) {
            Log.d("Reverb", "setPreset(${preset.toInt()}): $e")
            false
        }

    }
}
