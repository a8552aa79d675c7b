/*
 * Draws a full-width row with a fixed-width, start-aligned title on the left and, at the right
 * end, caller-supplied content followed by an arrow icon, all vertically centred. Width, text size
 * and icon size are given as numbers passed through Converter.pxToDp or pxToSp before use.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto

/**
 * By default the title column is 160 wide, text is size 14, W600 Roboto, in the theme's
 * statesPrimary colour, and content draws nothing, leaving only the arrow.
 */
@Composable
fun RowWithArrow(
    modifier: Modifier = Modifier,
    title: String,
    width: Double = 160.0,
    fontSize: Int = 14,
    weight: FontWeight = FontWeight.W600,
    family: FontFamily = Roboto,
    color: Color = CustomTheme.colors.statesPrimary,
    content: @Composable () -> Unit = @Composable {}
) {
    // SpaceBetween on a full-width row pushes the title to the start and the content-and-arrow
    // group to the end.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A fixed width keeps titles in stacked rows aligned; a longer title wraps within it.
        Text(
            modifier = Modifier
                .width(Converter.pxToDp(width)),
            text = title,
            color = color,
            fontSize = Converter.pxToSp(fontSize),
            fontWeight = weight,
            fontFamily = family,
            textAlign = TextAlign.Start,
        )
        Row (
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ){
            // Caller content is emitted before the icon, so it sits just left of the arrow.
            content.invoke()
            // Color.Unspecified keeps the drawable's own colours instead of tinting it.
            Icon(
                modifier = Modifier
                    .size(Converter.pxToDp(24.0)),
                painter = painterResource(id = R.drawable.sound_optimization_screen_arrow),
                tint = Color.Unspecified,
                contentDescription = ""
            )
        }
    }
}
