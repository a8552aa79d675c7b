/*
 * Fills the whole DrawScope with a background color and then tiles 10dp squares of a second color
 * over it in a checkerboard.
 */
package com.altezo.alwan.renderer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

fun DrawScope.drawTransparencyGrid(
    backgroundColor: Color,
    squaresColor: Color
) {
    drawRect(backgroundColor)
    val squareSize = Size(
        width = 10.dp.toPx(),
        height = 10.dp.toPx()
    )
    // Two diagonal squares per 2x2 cell form the checkerboard
    var offsetY = 0F
    // The outer loop steps along x up to the width, and the inner loop steps along y up to the
    // height, each by two squares (20dp). offsetY supplies x and offsetX supplies y.
    while (offsetY < size.width) {
        var offsetX = 0F
        while (offsetX < size.height) {
            drawRect(
                color = squaresColor,
                topLeft = Offset(offsetY, offsetX),
                size = squareSize
            )
            // This square, and squares on the last row or column, can reach past the scope.
            // drawAlphaSlider draws the grid under a clip.
            drawRect(
                color = squaresColor,
                topLeft = Offset(
                    x = offsetY + squareSize.width,
                    y = offsetX + squareSize.height
                ),
                size = squareSize
            )
            offsetX += squareSize.height * 2
        }
        offsetY += squareSize.width * 2
    }
}
