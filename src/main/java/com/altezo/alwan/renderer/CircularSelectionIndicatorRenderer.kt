/*
 * Draws the round thumb used by the alpha, hue and saturation-value renderers: a filled circle in
 * the given color, outlined by a black ring with a thinner white ring on top, and grown by a fifth
 * while active.
 */
package com.altezo.alwan.renderer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceIn

fun DrawScope.drawSelectionIndicator(
    center: Offset,
    radius: Float,
    color: Color,
    active: Boolean,
    boundary: Rect? = null
) {
    var offset = center
    // The clamp runs only when the boundary is wider and taller than the diameter, because
    // otherwise coerceIn would get a minimum above its maximum and throw. It uses the base radius,
    // so an active circle can reach 0.2 radius past the edge.
    if (boundary != null && boundary.width > radius * 2 && boundary.height > radius * 2) {
        offset = Offset(
            x = offset.x.coerceIn(boundary.left + radius, boundary.right - radius),
            y = offset.y.coerceIn(boundary.top + radius, boundary.bottom - radius)
        )
    }
    val activeRadius = radius * if (active) 1.2F else 1F
    drawCircle(
        color = color,
        radius = activeRadius,
        center = offset
    )
    // Both strokes are centred on the same circle, so the 1dp white line sits inside the 2dp black
    // one and leaves a thin dark edge on each side.
    drawCircle(
        color = Color.Black,
        radius = activeRadius,
        center = offset,
        style = Stroke(width = 2.dp.toPx())
    )
    drawCircle(
        color = Color.White,
        radius = activeRadius,
        center = offset,
        style = Stroke(width = 1.dp.toPx())
    )
}
