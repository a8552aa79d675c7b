/*
 * Builds a left-to-right gradient drawable from one of six preset color lists chosen by an integer
 * style. Explicit stop positions are applied only on platform versions that support them.
 */
package com.teltario.tessen

import android.graphics.drawable.GradientDrawable
import android.os.Build

object RainbowDrawable {
    fun getRainbowDrawable(style: Int): GradientDrawable {
        val colors: IntArray
        val stops: FloatArray
        // Styles 0 to 4 select fixed presets, and any other value, including negatives, falls to
        // the seven-color preset. In each preset the stops array has the same length as the colors
        // array and runs from 0 to 1.
        when (style) {
            0 -> {
                colors = intArrayOf(-0xffe710, -0xffcf)
                stops = floatArrayOf(0f, 1f)
            }
            1 -> {
                colors = intArrayOf(-0x1c083, -0x7f01c083, -0x6e2e3)
                stops = floatArrayOf(0f, 0.5f, 1f)
            }
            2 -> {
                colors = intArrayOf(-0x2e01c1, -0xff2301, -0xff2301, -0x2e01c1)
                stops = floatArrayOf(0f, 0.35f, 0.65f, 1f)
            }
            3 -> {
                colors = intArrayOf(-0xe0100, -0xff13, -0xe0100, -0xff13, -0xe0100)
                stops = floatArrayOf(0f, 0.24f, 0.5f, 0.78f, 1f)
            }
            4 -> {
                colors = intArrayOf(-0xff6f, -0x73ff01, -0xb4ff27, -0xb4ff27, -0x73ff01, -0xff6f)
                stops = floatArrayOf(0f, 0.2f, 0.4f, 0.62f, 0.81f, 1f)
            }
            else -> {
                colors = intArrayOf(-0xaff01, -0xfff901, -0xff0501, -0xfe0100, -0xa00, -0x87f9, -0xfff3)
                stops = floatArrayOf(0f, 0.17f, 0.34f, 0.51f, 0.67f, 0.84f, 1f)
            }
        }
        val drawable = GradientDrawable()
        drawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        // Positioned stops need API 29 (Q). Older releases space the colors evenly, so in style 3
        // the stops 0.24 and 0.78 become 0.25 and 0.75.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.setColors(colors, stops)
        } else {
            drawable.setColors(colors)
        }
        return drawable
    }
}
