/*
 * Draws a one-line, framed, tappable row with a label and a trailing arrow, and passes taps on to
 * the caller. It keeps no state of its own: the caller supplies the label and decides what a tap
 * opens. Every pixel size goes through Converter before it reaches Compose, so the row scales the
 * same way as the other controls.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto

/**
 * A framed box showing the current choice ([title]) with a drop-down arrow; tapping it calls
 * [onDropDownMenuClicked], where the caller opens its [DropDownMenuDialog]. Sizes are in pixels,
 * as for the other controls.
 */
@Composable
fun DropDownMenu(
    modifier: Modifier = Modifier,
    title: String?,
    width: Int = 328,
    fontSize: Int = 16,
    fontWeight: FontWeight = FontWeight.W400,
    fontFamily: FontFamily = Roboto,
    fontColor: Color = CustomTheme.colors.statesPrimary,
    onDropDownMenuClicked: () -> Unit
) {
    // Modifier order matters here. The width and border apply to the outer bounds, and clickable
    // comes before padding, so the whole framed area takes taps. Padding comes last, so the 12 by
    // 10 px gap sits inside the frame.
    Row(
        modifier = modifier
            .width(Converter.pxToDp(width))
            .border(Converter.pxToDp(1.0), CustomTheme.colors.colorControlControlQuaternary)
            .clickable(onClick = onDropDownMenuClicked)
            .padding(horizontal = Converter.pxToDp(12.0), vertical = Converter.pxToDp(10.0)),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all the width the 24 px icon leaves. A long title is cut to
        // one line with an ellipsis rather than pushing the arrow out, and a null title shows as
        // empty text.
        Text(
            text = title ?: "",
            modifier = Modifier.weight(1f),
            color = fontColor,
            fontSize = Converter.pxToSp(fontSize),
            fontWeight = fontWeight,
            fontFamily = fontFamily,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The arrow takes the same fontColor as the label, so one colour argument recolours both.
        Icon(
            Icons.Filled.ArrowDropDown,
            contentDescription = "",
            modifier = Modifier.size(Converter.pxToDp(24.0)),
            tint = fontColor
        )
    }
}
