/*
 * Drives one Android PresetReverb on a given audio session id. init records the effect's own
 * enabled flag and preset as defaults, then replays any request that setStrength stored in
 * cur_enabled and cur_strength. Settings made before the effect exists, or before a re-init, are
 * therefore not lost. reset puts the defaults back and forgets the request but keeps the effect;
 * release puts the defaults back and frees the effect but keeps the request. Each method catches
 * and logs exceptions instead of throwing them.
 */
package com.teltario.armourycrate.headsetlib.helper.android

import android.media.audiofx.PresetReverb

import com.teltario.armourycrate.headsetlib.utils.Logger

object AsusReverb {
    private const val TAG = "AsusReverb"
    private const val LOG_METHODS_ERROR = true
    private const val LOG_METHODS_COMMANDS = true
    private var preset_reverb: PresetReverb? = null
    /**
     * Keyed by profile, not by its int value: LIVE (3) selects PRESET_PLATE. All four entries are
     * present, so a lookup with any ReverbProfiles yields a value.
     */
    val reverbProfileMap: Map<ReverbProfiles, Short> = hashMapOf(
        ReverbProfiles.NONE to PresetReverb.PRESET_NONE,
        ReverbProfiles.LIVE to PresetReverb.PRESET_PLATE,
        ReverbProfiles.THEATER to PresetReverb.PRESET_LARGEHALL,
        ReverbProfiles.STUDIO to PresetReverb.PRESET_SMALLROOM,
    )

    enum class ReverbProfiles(val value: Int) {
        NONE(0),
        STUDIO(1),
        THEATER(2),
        LIVE(3);

        companion object {
            /**
             * Returns null when no entry has that value, e.g. fromInt(4).
             */
            fun fromInt(value: Int) = entries.find { it.value == value }
        }
    }

    private var default_enabled: Boolean = false
    private var default_strength: Short = 0
    /**
     * Null means there has been no setStrength call since the last reset, so init leaves the
     * effect's own state alone.
     */
    private var cur_enabled: Boolean? = null
    private var cur_strength: Short? = null


    fun init(id: Int) {
        try {
            if (preset_reverb != null) {
                release()
            }
            // The defaults are read before the stored request is applied, so they hold the
            // effect's state as it was created.
            preset_reverb = PresetReverb(100, id)?.apply {
                default_enabled = this.enabled
                default_strength = this.preset
                cur_enabled?.let { this.enabled = it }
                cur_strength?.let { this.preset = it }
            }
        } catch (e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, "init", "msg=$e")
        }
    }

    fun release() {
        try {
            preset_reverb?.apply {
                this.preset = default_strength
                this.enabled = default_enabled
                this.release()
            }
            preset_reverb = null
            default_enabled = false
            default_strength = 0
        } catch (e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, "release", "msg=$e")
        }
    }

    fun reset() {
        try {
            preset_reverb?.apply {
                this.preset = default_strength
                this.enabled = default_enabled
            }
            cur_enabled = null
            cur_strength = null
        } catch (e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, "reset", "msg=$e")
        }
    }

    fun setStrength(isEnabled: Boolean, preset: Short) {
        try {
            // Stored even when no effect exists, so the next init applies it.
            cur_enabled = isEnabled
            cur_strength = preset
            Logger.log(
                LOG_METHODS_COMMANDS,
                TAG,
                "setStrength",
                "isEnabled=$isEnabled, value=$preset"
            )
            if (preset_reverb != null) {
                preset_reverb?.apply {
                    this.enabled = isEnabled
                    this.preset = preset
                }
            } else {
                Logger.logE(
                    LOG_METHODS_ERROR,
                    TAG,
                    "setStrength",
                    "preset_reverb=null"
                )
            }
        } catch (e: Exception) {
            Logger.logE(LOG_METHODS_ERROR, TAG, "setStrength", "msg=$e")
        }
    }

}
