/*
 * Maps between hue and ring rotation, which are equal, and builds the ring's seven gradient stops:
 * step 1 sits at position 1 - 1/6 ≈ 0.833 with hue 60.
 */
package com.altezo.alwan

import kotlin.math.PI

/**
 * Stops of the hue ring as (sweep gradient position, hue). The ring turns counter-clockwise from
 * hue 0 at three o'clock, as its indicator is drawn, while a sweep gradient runs clockwise: a
 * rotation r sits at position 1 - r / 360, so the list runs from position 1 down to 0.
 */
internal val STEP_HUE_LIST: List<Pair<Float, Float>> =
    (0..6).map { 1f - it / 6f to rotationToHue(it * 60f) }

/**
 * The ring gives each hue the same arc, so a hue in degrees is its rotation; a tap at angle h
 * picks hue h.
 */
internal fun hueToRotation(hue: Float): Float = hue

internal fun rotationToHue(rotation: Float): Float = rotation

/**
 * Degrees to radians: 180 gives π.
 */
internal fun Float.toRadians(): Float = (this * PI / 180).toFloat()
