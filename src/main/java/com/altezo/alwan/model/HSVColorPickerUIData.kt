package com.altezo.alwan.model

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import kotlin.math.abs
import kotlin.math.cos

private const val HSV_WEIGH = 0.7f
private const val HUE_INNER_WEIGH = 0.85f

/**
 * Where the picker's parts lie in a canvas of [size]: the hue ring fills it, the saturation/value
 * square sits inside the ring.
 */
data class HSVColorPickerUIData(val size: Size) {
    internal val hueOuterCircle = Circle(size.center, size.minDimension / 2)
    internal val hueInnerCircle = Circle(size.center, hueOuterCircle.radius * HUE_INNER_WEIGH)
    val saturationValueRect = rectInside(Circle(size.center, hueInnerCircle.radius * HSV_WEIGH))
}

/**
 * The square inscribed in the given circle
 */
private fun rectInside(circle: Circle): Rect {
    // Half the side of an inscribed square is radius·cos(45°), e.g. radius 100 gives 70.7.
    val halfSide = abs(circle.radius * cos(Math.PI / 4)).toFloat()
    val rectSize = Size(halfSide * 2, halfSide * 2)
    val topLeft = circle.center - Offset(halfSide, halfSide)
    return Rect(topLeft, rectSize)
}
