/*
 * Holds a mutable settings model with defaults for an R75 headset: feature switches, idle mode,
 * and separate lighting effects for headset and case. Each Effect has four Mode slots, and each
 * Mode has four opaque black custom colors.
 */
package com.teltario.armourycrate.headsetlib.utils.asus

import android.graphics.Color

data class R75HeadsetFeatures(
  var isProximitySensorOn: Boolean = true,
  var idleModeProfiles: AsusAudio.ValidIdleModeProfiles = AsusAudio.ValidIdleModeProfiles.FIVE,
  var isGoogleAssistantOn: Boolean = true,
  var isLightingOn: Boolean = true,
  var headset: Effect = Effect(),
  var case: Effect = Effect()
) {

  class Effect(
    var effectMode: AsusAudio.ValidR55ESLighting = AsusAudio.ValidR55ESLighting.COLOR_CYCLE,
    var modes: ArrayList<Mode> = arrayListOf(Mode(), Mode(), Mode(), Mode())
  )

  class Mode(
    var customColors: ArrayList<Int> = arrayListOf(
      Color.argb(255, 0, 0, 0),
      Color.argb(255, 0, 0, 0),
      Color.argb(255, 0, 0, 0),
      Color.argb(255, 0, 0, 0)
    ),
    var isCustom: Boolean = false,
    var effectPointer: Int = 0
  )

}
