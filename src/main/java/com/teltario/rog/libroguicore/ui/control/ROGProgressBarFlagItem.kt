package com.teltario.rog.libroguicore.ui.control

import androidx.compose.ui.graphics.Color
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

/**
 * Every field has a default, so ROGProgressBarFlagItem() is a valid empty flag.
 */
data class ROGProgressBarFlagItem(
    val value: Int = 0,
    val text: String = "",
    val color: Color = ROGColorScheme.textSubTitlePrimary
) {
    /** The form the system-info bars use: a raw frequency value and its name. */
    constructor(value: Float, name: String, color: Color) : this(value.toInt(), name, color)
}
