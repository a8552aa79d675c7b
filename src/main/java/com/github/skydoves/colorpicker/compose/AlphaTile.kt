/*
 * Paints a tile pattern made from the odd and even tile colors so that it fills the available
 * space, then covers it with a rectangle in the chosen color. The tile paint is built from the
 * tile size in pixels. Whenever the size changes, a bitmap of the full size is rendered from that
 * paint, and each draw paints this bitmap before the color rectangle.
 */
package com.github.skydoves.colorpicker.compose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * AlphaTile that drawn a pattern similar to transparency indicator adaptable to the selected color
 * with varying alpha/opacity.
 */
@Composable
fun AlphaTile(
    modifier: Modifier,
    controller: ColorPickerController? = null,
    color: Color = Color.Transparent,
    oddTileColor: Color = defaultTileOddColor,
    evenTileColor: Color = defaultTileEvenColor,
    tileSize: Dp = 12.dp,
) {
    val density = LocalDensity.current
    var tilePaint = Paint().also {
        // The controller's selected color takes precedence, and the color parameter is used only
        // when there is no controller.
        it.color = controller?.selectedColor?.value ?: color
    }

    var drawImage: ImageBitmap? = null
    val paint = with(density) { tileSize.toPx() }.alphaTilePaint(
        oddTileColor,
        evenTileColor
    )

    Canvas(
        modifier = modifier
            .fillMaxSize()
            .onSizeChanged {
                // A zero dimension skips rendering the bitmap, so nothing is drawn until a real
                // size arrives.
                if (it.width == 0 || it.height == 0) return@onSizeChanged
                drawImage = ImageBitmap.fromPaint(paint, it)
            },
        onDraw = {
            drawImage?.run {
                val bitmap = this
                drawContext
                    .canvas
                    .run {
                        // The bitmap goes down first so that the color rectangle lies on top, and
                        // any alpha in that color lets the tiles show through.
                        drawImage(bitmap)
                        drawRect(bitmap.size, tilePaint)
                    }
            }
        }
    )
}
