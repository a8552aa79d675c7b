/*
 * Acts as the single entry point for the headset audio effects. initialize, reset and release fan
 * out to the surround, bass boost, reverb and dynamics processing singletons in that order, all on
 * one audio session id. setAudioProfile turns a profile's settings into calls on those effects and
 * chooses which effects to use by headset model. The remaining methods read and set the music
 * stream volume through AudioManager.
 */
package com.teltario.armourycrate.headsetlib.helper.android

import android.content.Context
import android.media.AudioManager
import android.os.Build

import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.headsetlib.device.DeviceBase
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.AudioProfileSettings

object AudioHelper {
    private const val TAG = "AudioHelper"
    private const val LOG_METHODS = true
    /**
     * When this is set and the API level is S or later, setAudioProfile accepts only this device's
     * model.
     */
    var device: DeviceBase? = null
    /**
     * start reuses this session id; initialize takes its own argument and does not update this
     * field.
     */
    var id: Int = 0

    fun initialize(id: Int = 0) {
        initVirtualSurroundSound(id)
        initBassBoost(id)
        initReverb(id)
        initDynamicsProcessing(id)
    }

    /**
     * Restores each effect's defaults and frees it; the reverb and surround wrappers keep their
     * last request for the next initialize.
     */
    fun release() {
        releaseVirtualSurroundSound()
        releaseBassBoost()
        releaseReverb()
        releaseDynamicsProcessing()
    }

    /**
     * The older headset models' switch (device/Headset_*): start brings the effects up again on
     * the session the service opened them on, stop puts back their saved defaults; the model's
     * profile is then applied through setAudioProfile.
     */
    @Suppress("UNUSED_PARAMETER")
    fun start(model: DeviceModel) = initialize(id)

    @Suppress("UNUSED_PARAMETER")
    fun stop(model: DeviceModel) = reset()

    @Suppress("unused")
    fun reset() {
        resetVirtualSurroundSound()
        resetBassBoost()
        resetReverb()
        resetDynamicsProcessing()
    }

    private fun initDynamicsProcessing(id: Int) {
        AsusDynamicsProcessing.init(id)
    }

    private fun resetDynamicsProcessing() {
        AsusDynamicsProcessing.reset()
    }

    private fun releaseDynamicsProcessing() {
        AsusDynamicsProcessing.release()
    }

    private fun setDynamicsProcessing(audioProfile: AsusAudio.AudioProfiles, settings: AudioProfileSettings) {
        AsusDynamicsProcessing.setDynamicsProcessing(audioProfile, settings)
    }

    private fun initBassBoost(id: Int) {
        AsusBassBoost.init(id)
    }

    @Suppress("unused")
    private fun releaseBassBoost() {
        AsusBassBoost.release()
    }

    private fun resetBassBoost() {
        AsusBassBoost.reset()
    }

    private fun setBassBoost(isEnabled: Boolean, ratio: Float) {
        AsusBassBoost.setStrength(isEnabled, ratio)
    }

    private fun initVirtualSurroundSound(id: Int) {
        AsusSurround.init(id)
    }

    @Suppress("unused")
    private fun releaseVirtualSurroundSound() {
        AsusSurround.release()
    }

    private fun resetVirtualSurroundSound() {
        AsusSurround.reset()
    }

    /**
     * With the default ratio of 1f, the surround strength is 1000, the top of its scale.
     */
    private fun setVirtualSurroundSound(isEnabled: Boolean, ratio: Float = 1f) {
        AsusSurround.setStrength(isEnabled, ratio)
    }

    private fun initReverb(id: Int) {
        AsusReverb.init(id)
    }

    @Suppress("unused")
    private fun releaseReverb() {
        AsusReverb.release()
    }

    private fun resetReverb() {
        AsusReverb.reset()
    }

    private fun setReverb(isEnabled: Boolean, preset: Short) {
        AsusReverb.setStrength(isEnabled, preset)
    }

    fun setAudioProfile(model: DeviceModel, audioProfile: AsusAudio.AudioProfiles, settings: AudioProfileSettings): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Below API level S this check is skipped, and any model listed below is accepted.
            if (device != null && device!!.model != model) return false
        }

        when (model) {
            DeviceModel.RGO -> {
                setDynamicsProcessing(audioProfile, settings)
                // The map covers every reverb profile, so the non-null assertion holds for any
                // settings.reverb.
                setReverb(settings.is_reverb, AsusReverb.reverbProfileMap[settings.reverb]!!)
                setBassBoost(settings.is_bass_boost, settings.bass_boost_db_ratio)
                setVirtualSurroundSound(settings.is_surround)
                return true
            }

            DeviceModel.R55,
            DeviceModel.R55_WHITE,
            DeviceModel.R55ES,
            DeviceModel.R55ES_DONGLE -> {
                // These models get only bass boost and surround; their dynamics processing and
                // reverb are left as they are.
                setBassBoost(settings.is_bass_boost, settings.bass_boost_db_ratio)
                setVirtualSurroundSound(settings.is_surround)
                return true
            }

            else -> return false
        }
    }

    fun getStreamVolume(context: Context): Int {
        val audioManager = getAudioManager(context)
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    fun getStreamMaxVolume(context: Context): Int {
        val audioManager = getAudioManager(context)
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }

    fun setStreamVolume(context: Context, volume: Int) {
        //auto round to max volume
        val max = getStreamMaxVolume(context)
        // Only values above the maximum are clamped: with a maximum of 15, a request for 20 is set
        // as 15, while a negative value is passed on unchanged.
        if (volume > max) {
            // FLAG_PLAY_SOUND asks the system to play its volume-change sound.
            getAudioManager(context).setStreamVolume(AudioManager.STREAM_MUSIC, max, AudioManager.FLAG_PLAY_SOUND)
        } else {
            getAudioManager(context).setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND)
        }
    }

    /**
     * Looks up the service afresh on each call, so setStreamVolume fetches it twice, once through
     * getStreamMaxVolume.
     */
    private fun getAudioManager(context: Context) =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}
