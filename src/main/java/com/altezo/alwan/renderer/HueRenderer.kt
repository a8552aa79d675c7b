/*
 * Draws the hue ring and its thumb from the circle geometry held in HSVColorPickerUIData.
 * drawHueCircle paints a sweep gradient over the outer circle and cuts out the inner circle, which
 * leaves a ring. drawHueIndicator places a thumb on the middle line of that ring, at the angle
 * taken from the selected color's r.
 */
package com.altezo.alwan.renderer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.dp
import com.altezo.alwan.STEP_HUE_LIST
import com.altezo.alwan.ktx.addCircle
import com.altezo.alwan.model.HSVColorPickerUIData
import com.altezo.alwan.model.RSVColor
import com.altezo.alwan.toRadians
import kotlin.math.cos
import kotlin.math.sin

/**
 * Each entry of STEP_HUE_LIST becomes a gradient stop that pairs its first value with a fully
 * saturated, full-value color built from its second value. The list is reversed before it is
 * spread into sweepGradient.
 */
private val STEP_COLOR_LIST = STEP_HUE_LIST.map { it.first to Color.hsv(it.second, 1F, 1F) }
    .reversed()
    .toTypedArray()

fun DrawScope.drawHueCircle(
    uiData: HSVColorPickerUIData,
) {
    val clipPath = Path().apply {
        addCircle(uiData.hueInnerCircle)
    }
    // Difference removes the inner circle from the drawing, so only the band between the two radii
    // gets painted.
    clipPath(clipPath, ClipOp.Difference) {
        drawCircle(
            brush = Brush.sweepGradient(
                *STEP_COLOR_LIST,
            ),
            radius = uiData.hueOuterCircle.radius,
            center = uiData.hueOuterCircle.center
        )
    }
}

fun DrawScope.drawHueIndicator(
    uiData: HSVColorPickerUIData,
    selectedColor: RSVColor,
    pressed: Boolean
) {
    // This is midway between the radii: outer 100px and inner 60px give 80px.
    val strokeRadius = (uiData.hueOuterCircle
        .radius + uiData.hueInnerCircle.radius) / 2
    // The thumb is placed around the DrawScope's own center, not hueOuterCircle.center, so the two
    // must coincide for the thumb to sit on the ring.
    val hueAngle = selectedColor.r.toRadians()
    // Screen y grows downwards, so the sine term is subtracted
    val offset = Offset(
        x = center.x + cos(hueAngle) * strokeRadius,
        y = center.y - sin(hueAngle) * strokeRadius
    )
    // This is half the ring width minus 8dp, so the thumb fits inside the band. With the radii
    // above at density 1, it is (40 - 8) / 2 = 16px. No boundary is passed, so no clamping
    // happens.
    val indicatorRadius = ((uiData.hueOuterCircle
        .radius - uiData.hueInnerCircle.radius) - 8.dp.toPx()) / 2
    drawSelectionIndicator(
        center = offset,
        radius = indicatorRadius,
        color = selectedColor.copy(s = 1F, v = 1F).toColor(),
        active = pressed
    )
}
