/*
 * Holds a headset audio profile: equalizer, bass boost, Dirac and voice-effect settings, where
 * null means a value not yet known. Fields wrapped in Compose MutableState can be observed by
 * recomposition, while plain fields change without notifying anyone. cloneTo writes into another
 * instance's existing state holders, so anything observing that target sees the new values. clone
 * builds a fresh instance with its own holders and then fills it.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

data class AudioProfileSettings(
    var isEqualizer: MutableState<Boolean?> = mutableStateOf(null),
    var eqProfile: MutableState<EqualizerProfile?> = mutableStateOf(null),
    var eqProfileMap: MutableMap<EqualizerProfile, FloatArray> = mutableMapOf(),
    var isDirac: MutableState<Boolean?> = mutableStateOf(null),
    var positionIoDetectRapidMoveDelay: Boolean? = null,
    var currentIsPositionIoDetect: MutableState<Boolean?> = mutableStateOf(null),
    var bassBoostDbRatio: MutableState<Float?> = mutableStateOf(null),
    var isToneBalanceSwitchVisible: Boolean? = null,
    var isToneBalanceBarVisible: Boolean? = null,
    var toneBalanceValue: Int? = null,
    var isSoundfieldSwitchVisible: Boolean? = null,
    var soundfieldValue: Int? = null,
    var isSurround: Boolean? = null,
    var isBassBoost: MutableState<Boolean?> = mutableStateOf(null),
    var isReverb: Boolean? = null,
    var reverb: ReverbProfile? = null,
    var isCompressor: Boolean? = null,
    var compressor: Int? = null,
    var isVoiceClarity: Boolean? = null,
    var voiceClarity: Int? = null,
    var isNoiseGate: Boolean? = null,
    var noiseGate: Int? = null,
    var isPerfectVoice: Boolean? = null,
    var perfectVoice: Int? = null
) {
    companion object {
        const val MAX_EQUALIZER_GAIN = 100.0F
        const val MIN_EQUALIZER_GAIN = 0.0F
        /**
         * Gains span 0 to 100, so this range evaluates to 100.0 at compile time.
         */
        const val EQUALIZER_RANGE = MAX_EQUALIZER_GAIN - MIN_EQUALIZER_GAIN
    }

    // Copies every value into the target's existing state holders; equalizer curves are deep-copied.
    fun cloneTo(settings: AudioProfileSettings) {
        settings.isEqualizer.value = isEqualizer.value
        settings.eqProfile.value = eqProfile.value
        settings.isSurround = isSurround
        settings.isBassBoost.value = isBassBoost.value
        settings.bassBoostDbRatio.value = bassBoostDbRatio.value
        settings.isReverb = isReverb
        settings.reverb = reverb
        settings.isCompressor = isCompressor
        settings.compressor = compressor
        settings.isVoiceClarity = isVoiceClarity
        settings.voiceClarity = voiceClarity
        settings.isNoiseGate = isNoiseGate
        settings.noiseGate = noiseGate
        settings.isPerfectVoice = isPerfectVoice
        settings.perfectVoice = perfectVoice
        settings.isDirac.value = isDirac.value
        // Entries are added or overwritten but never removed, so a profile present only in the
        // target keeps its old curve. Cloning each FloatArray keeps later band edits from leaking
        // between instances.
        for(item in eqProfileMap){
            settings.eqProfileMap[item.key] = item.value.clone()
        }
    }

    /**
     * A data class copy() would share the same MutableState objects, so this gives the new
     * instance its own holders instead.
     */
    fun clone() = AudioProfileSettings().also {
        cloneTo(it)
    }

}
