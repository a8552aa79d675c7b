package com.github.skydoves.colorpicker.compose

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.unit.IntSize

/**
 * One Paint shared by every drawImage call here; changing it would affect them all.
 */
internal val emptyPaint = Paint()

/**
 * Draw the given [ImageBitmap] at the [topLeft] position on Canvas.
 *
 * @param [image] The ImageBitmap to draw to the canvas.
 * @param [topLeft] The offset to translate the upper-left corner of the rectangle around.
 */
fun Canvas.drawImage(
    image: ImageBitmap,
    topLeft: Offset = Offset.Zero,
) {
    // The bitmap's top-left corner is placed at topLeft, with no scaling.
    drawImage(
        image = image,
        topLeftOffset = topLeft,
        paint = emptyPaint,
    )
}

/**
 * Draws the given [ImageBitmap] centered at the given [center] position on Canvas.
 *
 * @param [image] The ImageBitmap to draw.
 * @param [center] The center position to translate the image around.
 */
fun Canvas.drawImageCenterAt(
    image: ImageBitmap,
    center: Offset = Offset.Zero,
) {
    // Shifts by half the image size, e.g. a 100x60 image centred at (200, 200) is drawn from (150,
    // 170).
    drawImage(image, center - image.size.center)
}

/**
 * Draws size as rectangle to the canvas anchored at 0,0
 *
 * @param [size] The size to be drawn,
 * @param [paint] Color to be painted with.
 */
fun Canvas.drawRect(size: IntSize, paint: Paint) =
    drawRect(0f, 0f, size.width.toFloat(), size.height.toFloat(), paint)

/**
 * Draws a rounded rectangle from(0,0) to (size.width, size.height) onto the given canvas.
 *
 * @param [size] The size to be drawn,
 * @param [paint] Color to be painted with.
 * @param [radius] Rounded corner radius
 */
internal fun Canvas.drawRoundRect(
    size: IntSize,
    radius: Float,
    paint: Paint,
) = drawRoundRect(
    left = 0f,
    top = 0f,
    right = size.width.toFloat(),
    bottom = size.height.toFloat(),
    radiusX = radius,
    radiusY = radius,
    paint = paint,
)
