package com.teltario.armourycrate.headsetlib.utils.asus

/**
 * Mutable settings snapshot of the R75H2 (its AI noise cancelling); the defaults apply until
 * values are read from storage.
 */
data class R75H2HeadsetFeatures(
  var isNoiseCancellingOn: Boolean = false,
  var noiseCancellingModeProfiles: AsusAudio.ValidNoiseCancellingModeProfiles =
    AsusAudio.ValidNoiseCancellingModeProfiles.fromUniqueID(0)
)
