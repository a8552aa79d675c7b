/*
 * Paints the square picking area and its thumb inside uiData.saturationValueRect.
 * drawSaturationValueRect stacks two gradients: a horizontal one from white to the selected color
 * with s and v set to 1, then a vertical one from black at the bottom to transparent at the top,
 * which darkens the first layer downward. drawSaturationValueIndicator turns s and v back into a
 * point in that rectangle.
 */
package com.altezo.alwan.renderer

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.altezo.alwan.model.HSVColorPickerUIData
import com.altezo.alwan.model.RSVColor

fun DrawScope.drawSaturationValueRect(
    uiData: HSVColorPickerUIData,
    selectedColor: RSVColor
) {
    // The 0dp corner radius leaves square corners. startX and endX tie the gradient to the
    // rectangle rather than to the whole scope.
    drawRoundRect(
        brush = Brush.horizontalGradient(
            listOf(
                Color.White, selectedColor.copy(s = 1F, v = 1F).toColor(),
            ),
            startX = uiData.saturationValueRect.left,
            endX = uiData.saturationValueRect.right
        ),
        topLeft = uiData.saturationValueRect.topLeft,
        size = uiData.saturationValueRect.size,
        cornerRadius = CornerRadius(0.dp.toPx(), 0.dp.toPx())
    )
    // This layer is drawn second so it covers the first one. It runs from the rectangle's bottom
    // to its top, so the bottom row is fully black.
    drawRoundRect(
        brush = Brush.verticalGradient(
            listOf(
                Color.Black, Color.Transparent
            ),
            startY = uiData.saturationValueRect.bottom,
            endY = uiData.saturationValueRect.top
        ),
        topLeft = uiData.saturationValueRect.topLeft,
        size = uiData.saturationValueRect.size,
        cornerRadius = CornerRadius(0.dp.toPx(), 0.dp.toPx())
    )
}

fun DrawScope.drawSaturationValueIndicator(
    uiData: HSVColorPickerUIData,
    selectedColor: RSVColor,
    active: Boolean
) {
    // s maps left to right and v maps bottom to top. With left 0, bottom 200, a 200px square, s
    // 0.5 and v 0.25, the centre lands at (100, 150).
    val offset = Offset(
        x = uiData.saturationValueRect.left +
            selectedColor.s * uiData.saturationValueRect.width,
        y = uiData.saturationValueRect.bottom -
            selectedColor.v * uiData.saturationValueRect.height
    )
    // Passing the rectangle as boundary keeps the 12dp thumb inside it at the extremes.
    drawSelectionIndicator(
        center = offset,
        radius = 12.dp.toPx(),
        color = selectedColor.toColor(),
        active = active,
        boundary = uiData.saturationValueRect
    )
}
