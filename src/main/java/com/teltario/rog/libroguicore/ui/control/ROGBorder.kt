/*
 * Frames caller content with a decorative border: ROGBorder stacks a full-size Canvas and then the
 * content inside a Surface, so the content paints over the drawing. DrawCorner fills the canvas
 * with the background color, outlines its edges with a thin line, and adds L-shaped corner accents
 * whose arms are width long. The enabled flag and border type pick the colors and whether the
 * top-right accent appears.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

@Composable
private fun ROGBorderPreview() {
    ArmouryCrateAndroidTheme {
        ROGBorder {}
    }
}

/**
 * width sets the arm length of each corner accent, not the line thickness, which is fixed at 2 dp.
 */
@Composable
fun ROGBorder(
    modifier: Modifier = Modifier,
    width: Dp = 10.dp,
    enabled: Boolean = true,
    backgroundColor: Color = ROGColorScheme.backgroundPrimary,
    type: ROGBorderType = ROGBorderType.ALL,
    contentView: @Composable () -> Unit
) {
    Surface(modifier = modifier) {
        DrawCorner(width = width, backgroundColor = backgroundColor, borderType = type, enabled = enabled)
        contentView.invoke()
    }
}

@Composable
private fun DrawCorner(
    width: Dp,
    backgroundColor: Color = Color.Transparent,
    borderType: ROGBorderType,
    enabled: Boolean = true
) {
    // Enabled and disabled each pick their own outline and accent colors.
    val boarderColor = if (enabled) {
        ROGColorScheme.controlQuaternary
    } else {
        ROGColorScheme.controlDisableSecondary
    }
    val cornerColor = if (enabled) {
        ROGColorScheme.controlSecondary
    } else {
        ROGColorScheme.controlDisablePrimary
    }
    // Strokes are centered on their paths, so half of this thickness lies outside the canvas
    // edges.
    val strokeWidth = 2.dp
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(backgroundColor)
    ) {
        // Drawn first so the corner accents land on top of this outline.
        val border = Path().apply {
            moveTo(0f, 0f)
            lineTo(size.width, 0f)
            lineTo(size.width, size.height)
            lineTo(0f, size.height)
            close()
        }
        drawPath(
            path = border,
            color = boarderColor,
            style = Stroke(width = strokeWidth.toPx())
        )
        // Runs down the left edge from width to the origin, then along the top to width.
        val topLeftPath = Path().apply {
            moveTo(0f, width.toPx())
            lineTo(0f, 0f)
            lineTo(width.toPx(), 0f)
        }
        drawPath(
            path = topLeftPath,
            color = cornerColor,
            style = Stroke(width = strokeWidth.toPx())
        )
        val bottomLeftPath = Path().apply {
            // Subtracts in dp then converts back: height 100 dp and width 10 dp start the arm at
            // 90 dp.
            moveTo(0f, (size.height.toDp() - width).toPx())
            lineTo(0f, size.height)
            lineTo(width.toPx(), size.height)
        }
        drawPath(
            path = bottomLeftPath,
            color = cornerColor,
            style = Stroke(width = strokeWidth.toPx())
        )
        // The top-right corner is only drawn for ALL.
        if (borderType == ROGBorderType.ALL) {
            val topRightPath = Path().apply {
                moveTo((size.width.toDp() - width).toPx(), 0f)
                lineTo(size.width, 0f)
                lineTo(size.width, width.toPx())
            }
            drawPath(
                path = topRightPath,
                color = cornerColor,
                style = Stroke(width = strokeWidth.toPx())
            )
        }
        // Drawn for every border type; only the top-right accent depends on it.
        val bottomRightPath = Path().apply {
            moveTo(size.width, (size.height.toDp() - width).toPx())
            lineTo(size.width, size.height)
            lineTo((size.width.toDp() - width).toPx(), size.height)
        }
        drawPath(
            path = bottomRightPath,
            color = cornerColor,
            style = Stroke(width = strokeWidth.toPx())
        )
    }
}
