/*
 * Draws one text label on an optional rounded chip. The caller gives the paddings, the corner
 * radius and the text size in pixels. Each one goes through Converter.pxToDp or pxToSp before it
 * reaches Compose. FontType then picks one of the two font families imported from the theme.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.SF_Pro

/**
 * The font of a [CustomSurface] text.
 */
enum class FontType {
    Roboto,
    SF_Pro
}

/**
 * A text label on a chip: the brand colour with corners of [radius] px, or no background when
 * [hasBackground] is false. Paddings and the text size are in pixels, as for the other controls.
 */
@Composable
fun CustomSurface(
    horizontalPadding: Int,
    verticalPadding: Int,
    textColor: Color,
    text: String,
    hasBackground: Boolean = true,
    radius: Int = 0,
    _fontWeight: FontWeight = FontWeight.W400,
    _textSize: Int = 14,
    fontType: FontType = FontType.Roboto
) {
    // The rounded shape is applied even when there is no background. With hasBackground false, the
    // Transparent colour hides the chip, so only the text and its padding take up space.
    Surface(
        shape = RoundedCornerShape(Converter.pxToDp(radius)),
        color = if (hasBackground) CustomTheme.colors.brandDarkPrimary500 else Color.Transparent
    ) {
        // The padding is on the Text inside the Surface. It therefore enlarges the chip around the
        // text, and it does not add space between the chip and its neighbours.
        Text(
            text = text,
            modifier = Modifier.padding(
                horizontal = Converter.pxToDp(horizontalPadding),
                vertical = Converter.pxToDp(verticalPadding)
            ),
            color = textColor,
            fontSize = Converter.pxToSp(_textSize),
            fontWeight = _fontWeight,
            fontFamily = when (fontType) {
                // The when covers every FontType entry and is used as a value. A new enum entry
                // will not compile until it is mapped here.
                FontType.Roboto -> Roboto
                FontType.SF_Pro -> SF_Pro
            }
        )
    }
}
