/*
 * Drives four audio effects (dynamics processing, bass boost, surround and reverb) by forwarding
 * each lifecycle call to the matching effect object, and wraps the system music-stream volume. The
 * object keeps no state of its own: every init, start, stop or release call goes straight to an
 * effect object, which holds whatever state there is. The R55 variants act on bass boost alone.
 * setAudioProfile turns an AudioProfileSettings into effect calls, where each feature flag either
 * stops its effect or pushes the configured value into it.
 */
package com.teltario.armourycrate.headsetlib.helper

import android.content.Context
import android.media.AudioManager
import android.media.MediaRecorder
import android.os.Build
import android.util.Log
import com.teltario.armourycrate.headsetlib.helper.audio.AsusBassBoost
import com.teltario.armourycrate.headsetlib.helper.audio.AsusDynamicsProcessing
import com.teltario.armourycrate.headsetlib.helper.audio.AsusReverb
import com.teltario.armourycrate.headsetlib.helper.audio.AsusSurround
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio

object AudioHelper {

    fun stop() {
        Log.d("Audio Effect", "Stop")
        stopDynamicsProcessing()
        stopVirtualizer()
        stopBassBoost()
        stopReverb()
    }

    /**
     * Only bass boost is stopped here; dynamics processing, surround and reverb keep whatever
     * state they already had.
     */
    fun stopR55() {
        Log.d("Audio Effect", "StopR55")
        stopBassBoost()
    }

    fun start() {
        Log.d("Audio Effect", "Start")
        startDynamicsProcessing()
        startBassBoost()
        startVirtualizer()
        startReverb()
    }

    /**
     * Starts bass boost alone, matching stopR55, so the other three effects stay untouched.
     */
    fun startR55() {
        Log.d("Audio Effect", "StartR55");
        startBassBoost()
    }

    // Initialises every effect; always reports success regardless of the individual results
    fun initialize(): Boolean {
        initReverb()
        initVirtualizer()
        initBassboost()
        initDynamicsProcessing()
        return true
    }

    /**
     * Releases the effects in the same order initialize created them, and ignores any result.
     */
    fun release() {
        releaseReverb()
        releaseVirtualizer()
        releaseBassboost()
        releaseDynamicsProcessing()
    }


    fun stopDynamicsProcessing() {
        AsusDynamicsProcessing.stop()
    }

    fun startDynamicsProcessing() {
        AsusDynamicsProcessing.start();
    }

    fun initDynamicsProcessing(): Boolean {
        return AsusDynamicsProcessing.init();
    }

    fun releaseDynamicsProcessing() {
        AsusDynamicsProcessing.release();
    }


    fun stopBassBoost() {
        AsusBassBoost.stop()
    }

    fun startBassBoost() {
        AsusBassBoost.start()
    }

    fun initBassboost(): Boolean {
        return AsusBassBoost.init()
    }

    fun releaseBassboost() {
        AsusBassBoost.release()
    }


    fun stopVirtualizer() {
        AsusSurround.stop()
    }

    fun startVirtualizer() {
        AsusSurround.start()
    }

    fun initVirtualizer(): Boolean {
        return AsusSurround.init();
    }

    fun releaseVirtualizer() {
        AsusSurround.release();
    }


    fun stopReverb() {
        AsusReverb.stop();
    }

    fun startReverb() {
        AsusReverb.start();
    }

    fun initReverb() : Boolean {
        return AsusReverb.init();
    }

    fun releaseReverb() {
        AsusReverb.release();
    }


    /**
     * Each feature is handled on its own, so a disabled flag stops only that effect and leaves the
     * others as they were.
     */
    fun setAudioProfile(audioProfile:AsusAudio.AudioProfiles, settings: AudioProfileSettings) : Boolean {

        // The device profile and the chosen equalizer preset are combined into the key used for
        // equalizer_map below.
        val convertProfiles = ProfileConverter.convertProfile(audioProfile,settings.equalizer);

        if(!settings.is_equalizer) {
            AsusDynamicsProcessing.stopEqualizer();
        } else {
            // The !! throws NullPointerException when the map has no entry for the converted key
            // or that entry is null.
            AsusDynamicsProcessing.setEqualizerByEQProfile(settings.equalizer_map.get(convertProfiles)!!);
        }

        if(!settings.is_compressor) {
            AsusDynamicsProcessing.stopCompressor();
        } else {
            // The compressor setting is a whole percentage scaled to a fraction, so 50 becomes
            // 0.5f.
            AsusDynamicsProcessing.setCompressorThreshold(settings.compressor.toFloat()/100.0f)
        }

        if(!settings.is_noise_gate) {
            AsusDynamicsProcessing.stopNoiseGate();
        } else {
            // The noise gate is scaled the same way, so 25 becomes 0.25f.
            AsusDynamicsProcessing.setNoiseGateThreshold(settings.noise_gate.toFloat()/100.0f)
        }

        if(!settings.is_reverb) {
            AsusReverb.stop();
        } else {
            // The reverb enum is looked up in reverbProfileMap and narrowed to a Short preset; the
            // !! throws if the enum has no entry.
            AsusReverb.setPreset(AsusReverb.reverbProfileMap.get(settings.reverb)!!.toShort());

        }

        if(!settings.is_bass_boost) {
            AsusBassBoost.stop();
        } else {
            AsusBassBoost.setStrength(settings.bass_boost_db_ratio)
        }

        if(!settings.is_surround) {
            AsusSurround.stop();
        } else {
            // Surround takes no level, so enabling it only starts the effect.
            AsusSurround.start()
        }

        // The result is true on every path, so failures show up only as exceptions from the
        // lookups above.
        return true;
    }

    /**
     * Applies just bass boost and surround from the settings; the equalizer, compressor, noise
     * gate and reverb fields are not applied.
     */
    fun setAudioProfileR55(audioProfile:AsusAudio.AudioProfiles, settings: AudioProfileSettings) : Boolean {

        ProfileConverter.convertProfile(audioProfile,settings.equalizer);

        if(!settings.is_bass_boost) {
            AsusBassBoost.stop();
        } else {
            AsusBassBoost.setStrength(settings.bass_boost_db_ratio)
        }

        if(!settings.is_surround) {
            AsusSurround.stop();
        } else {
            AsusSurround.start()
        }

        return true;
    }



    /**
     * Every volume helper fetches the manager again through this call, so nothing is cached
     * between calls.
     */
    fun getAudioManager(context: Context): AudioManager {
        return  context.getSystemService(Context.AUDIO_SERVICE) as AudioManager;
    }

    fun getStreamVolume(context: Context): Int {
        return getAudioManager(context).getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    fun getStreamMaxVolume(context: Context): Int {
        return getAudioManager(context).getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }

    /**
     * Only the upper bound is clamped: asking for 20 with a maximum of 15 sets 15, while a value
     * below zero is passed on unchanged. FLAG_SHOW_UI makes the system show its volume panel.
     */
    fun setStreamVolume(context: Context, volume:Int) {
        val manager  = getAudioManager(context)
        val maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val set_volume = if(volume > maxVolume) { maxVolume } else {volume};
        manager.setStreamVolume(AudioManager.STREAM_MUSIC,set_volume, AudioManager.FLAG_SHOW_UI)
    }

    fun getMediaRecorder(context: Context) {
        val mediaRecorder = MediaRecorder()
        mediaRecorder.maxAmplitude
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            TODO("VERSION.SDK_INT < P")
        }

        mediaRecorder.activeMicrophones.get(0)
    }
}
