/*
 * Draws the alpha slider track and its thumb on a DrawScope. drawAlphaSlider fills the whole scope
 * with a checkerboard from drawTransparencyGrid and lays a fade of the selected color over it,
 * with both clipped to one rounded rectangle. drawAlphaIndicator turns the color's alpha into a
 * horizontal position and hands the drawing to drawSelectionIndicator.
 */
package com.altezo.alwan.renderer

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.dp

fun DrawScope.drawAlphaSlider(
    selectedColor: Color,
    backgroundColor: Color,
    squaresColor: Color
) {
    val alphaSliderRect = Rect(
        top = 0F,
        left = 0F,
        bottom = size.height,
        right = size.width
    )
    val roundRect = RoundRect(
        rect = alphaSliderRect,
        cornerRadius = CornerRadius(6.dp.toPx(), 6.dp.toPx())
    )

    val clipPath = Path().apply {
        addRoundRect(roundRect)
    }
    // Intersect keeps only what falls inside the 6dp-cornered rectangle, so the square grid and
    // the gradient share the same rounded outline.
    clipPath(clipPath, ClipOp.Intersect) {
        drawTransparencyGrid(
            backgroundColor,
            squaresColor
        )
        // The fill runs from fully transparent at the left edge to opaque at the right, so less of
        // the checkerboard shows through as x grows.
        drawRoundRect(
            brush = Brush.horizontalGradient(
                listOf(
                    selectedColor.copy(alpha = 0f),
                    selectedColor.copy(alpha = 1f)
                )
            ),
            topLeft = alphaSliderRect.topLeft,
            size = alphaSliderRect.size
        )
    }
}

fun DrawScope.drawAlphaIndicator(color: Color, active: Boolean) {
    // x is alpha times width, so alpha 0.5 on a 300px track gives 150. Passing the full scope as
    // boundary pulls the thumb inward near either end so it stays on the track.
    drawSelectionIndicator(
        center = Offset(
            x = color.alpha * size.width,
            y = center.y
        ),
        radius = 12.dp.toPx(),
        color = color,
        active = active,
        boundary = Rect(
            top = 0F,
            left = 0F,
            bottom = size.height,
            right = size.width
        )
    )
}
