/*
 * Maps an equalizer choice plus an audio profile to the EqDataProfiles key used to look up
 * equalizer data, such as the map held in AudioProfileSettings. Each named preset maps one-to-one
 * and ignores the audio profile. Only DEFAULT consults the profile and picks that profile's
 * default curve, so DEFAULT with FPS gives FPS_DEFAULT while ROCK with FPS gives ROCK.
 */
package com.teltario.armourycrate.headsetlib.utils.asus

import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.AudioProfiles
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.EqDataProfiles
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.ValidEqualizerProfiles

object ProfileConverter {
    internal fun convertProfile(
        audioProfile: AudioProfiles,
        equalizer: ValidEqualizerProfiles
    ): EqDataProfiles {
        // This is the starting value, and it is returned only if no branch below assigns another.
        var profiles = EqDataProfiles.FLAT_DEFAULT
        when (equalizer) {
            ValidEqualizerProfiles.CLASSIC -> profiles = EqDataProfiles.CLASSIC
            // CUSTOMIZE under DEFAULT yields CUSTOMIZE_DEFAULT, which is a different key from the
            // CUSTOMIZE preset mapped further down.
            ValidEqualizerProfiles.DEFAULT -> when (audioProfile) {
                AudioProfiles.FLAT -> profiles = EqDataProfiles.FLAT_DEFAULT
                AudioProfiles.FPS -> profiles = EqDataProfiles.FPS_DEFAULT
                AudioProfiles.MOVIE -> profiles = EqDataProfiles.MOVIE_DEFAULT
                AudioProfiles.RACING -> profiles = EqDataProfiles.RACING_DEFAULT
                AudioProfiles.RPG -> profiles = EqDataProfiles.RPG_DEFAULT
                AudioProfiles.CUSTOMIZE -> profiles = EqDataProfiles.CUSTOMIZE_DEFAULT
            }
            ValidEqualizerProfiles.HIP_POP -> profiles = EqDataProfiles.HIP_POP
            ValidEqualizerProfiles.JAZZ -> profiles = EqDataProfiles.JAZZ
            ValidEqualizerProfiles.METAL -> profiles = EqDataProfiles.METAL
            ValidEqualizerProfiles.TECHNO -> profiles = EqDataProfiles.TECHNO
            ValidEqualizerProfiles.ROCK -> profiles = EqDataProfiles.ROCK
            ValidEqualizerProfiles.VOCAL -> profiles = EqDataProfiles.VOCAL
            ValidEqualizerProfiles.CUSTOMIZE -> profiles = EqDataProfiles.CUSTOMIZE
        }
        return profiles
    }
}
