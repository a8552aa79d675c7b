package com.teltario.tessen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * Utility functions for color
 */
object ColorHelper {
    /**
     * toArgb converts from the Compose color space to sRGB before packing, so wide-gamut colors
     * lose range here.
     */
    fun convertComposeColorToAndroidColor(composeColor: Color) = android.graphics.Color.valueOf(composeColor.toArgb())

    fun convertAndroidColorToComposeColor(androidColor: android.graphics.Color) = Color(
        red = androidColor.red(),
        green = androidColor.green(),
        blue = androidColor.blue()
    )

    /**
     * Masking with 0xFFFFFF drops the alpha byte, so the result is always fully opaque; 0x80FF0000
     * becomes "#FF0000".
     */
    fun convertColorIntToColor(colorInt: Int) = android.graphics.Color.valueOf(
        android.graphics.Color.parseColor(
            String.format("#%06X", 0xFFFFFF and colorInt)
        )
    )

    /**
     * Alpha is not carried over; the returned int always has alpha 0xFF.
     */
    fun convertColorToColorInt(color: android.graphics.Color) = android.graphics.Color.rgb(
        color.red(),
        color.green(),
        color.blue()
    )

    /**
     * Components are floats in 0..1, so 1.0 maps to 255, which toByte stores as -1; read these
     * bytes as unsigned.
     */
    fun convertColorToByteArray(color: android.graphics.Color): ByteArray {
        return byteArrayOf(
            (color.red() * 255).toInt().toByte(),
            (color.green() * 255).toInt().toByte(),
            (color.blue() * 255).toInt().toByte()
        )
    }

    /**
     * Converts the given RGB color to an HSV color.
     *
     * @param color The RGB color to convert
     * @return The HSV color as a float array with 3 elements: hue, saturation, and value
     */
    fun colorRgbToHsv(color: android.graphics.Color): FloatArray {
        val hsv = FloatArray(3)
        // toArgb packs the components into an sRGB int, so any alpha is ignored by colorToHSV.
        val colorInt = color.toArgb()
        android.graphics.Color.colorToHSV(colorInt, hsv)
        return hsv
    }
}
