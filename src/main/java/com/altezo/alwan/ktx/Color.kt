/*
 * Converts a Compose color to an RSVColor. Android's colorToHSV fills a three-float
 * hue/saturation/value array, and the hue goes through hueToRotation.
 */
package com.altezo.alwan.ktx

import android.graphics.Color as AndroidColor
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.altezo.alwan.hueToRotation
import com.altezo.alwan.model.RSVColor

internal fun Color.toHSV(): RSVColor {
    val colorHSV = floatArrayOf(0.0f, 0.0f, 0.0f)
    AndroidColor.colorToHSV(this.toArgb(), colorHSV)
    return RSVColor(hueToRotation(colorHSV[0]), colorHSV[1], colorHSV[2])
}
