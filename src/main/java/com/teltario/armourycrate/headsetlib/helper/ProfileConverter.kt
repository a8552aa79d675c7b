/*
 * Maps an audio profile and an equalizer choice to one EqDataProfiles value. Only the DEFAULT
 * equalizer looks at the audio profile, picking that profile's own default table; every other
 * equalizer maps to its own table whatever the audio profile is.
 */
package com.teltario.armourycrate.headsetlib.helper

import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.EqDataProfiles

class ProfileConverter {
    companion object {
        internal fun convertProfile(
                audioProfile: AsusAudio.AudioProfiles,
                equalizer: AsusAudio.ValidEqualizerProfiles
        ): EqDataProfiles {
            // FLAT_DEFAULT is kept only if neither when matches the given values.
            var profile: EqDataProfiles = EqDataProfiles.FLAT_DEFAULT
            when (equalizer) {
                AsusAudio.ValidEqualizerProfiles.CLASSIC -> profile = EqDataProfiles.CLASSIC
                // Example: (FPS, DEFAULT) gives FPS_DEFAULT, while (FPS, JAZZ) gives JAZZ.
                AsusAudio.ValidEqualizerProfiles.DEFAULT -> {
                    when (audioProfile) {
                        AsusAudio.AudioProfiles.FPS -> profile = EqDataProfiles.FPS_DEFAULT
                        AsusAudio.AudioProfiles.RACING -> profile = EqDataProfiles.RACING_DEFAULT
                        AsusAudio.AudioProfiles.MOVIE -> profile = EqDataProfiles.MOVIE_DEFAULT
                        AsusAudio.AudioProfiles.RPG -> profile = EqDataProfiles.RPG_DEFAULT
                        AsusAudio.AudioProfiles.FLAT -> profile = EqDataProfiles.FLAT_DEFAULT
                        // A customised audio profile with DEFAULT yields CUSTOMIZE_DEFAULT, which
                        // differs from the CUSTOMIZE result chosen when the equalizer itself is
                        // CUSTOMIZE.
                        AsusAudio.AudioProfiles.CUSTOMIZE -> profile = EqDataProfiles.CUSTOMIZE_DEFAULT
                    }
                }
                AsusAudio.ValidEqualizerProfiles.HIP_POP -> profile = EqDataProfiles.HIP_POP
                AsusAudio.ValidEqualizerProfiles.JAZZ -> profile = EqDataProfiles.JAZZ
                AsusAudio.ValidEqualizerProfiles.METAL -> profile = EqDataProfiles.METAL
                AsusAudio.ValidEqualizerProfiles.TECHNO -> profile = EqDataProfiles.TECHNO
                AsusAudio.ValidEqualizerProfiles.ROCK -> profile = EqDataProfiles.ROCK
                AsusAudio.ValidEqualizerProfiles.VOCAL -> profile = EqDataProfiles.VOCAL
                AsusAudio.ValidEqualizerProfiles.CUSTOMIZE -> profile = EqDataProfiles.CUSTOMIZE
            }
            return profile
        }
    }

}
