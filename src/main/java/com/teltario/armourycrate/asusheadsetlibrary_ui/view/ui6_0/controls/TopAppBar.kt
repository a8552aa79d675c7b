/*
 * Draws a full-width bar below the status bar with a centred title between a left slot for a
 * navigation icon and a right slot for actions. The outer Box stacks its three children and places
 * each by alignment, so the slots do not push each other aside.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto

@Composable
fun TopAppBar(
    title: String,
    color: Color = CustomTheme.colors.colorControlControlPrimary,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable () -> Unit = {}
) {
    // The status-bar inset padding keeps the bar's content out from under the system status bar.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(WindowInsets.statusBars.asPaddingValues())
            .padding(horizontal = Converter.pxToDp(6.0))
    ) {
        Box(
            Modifier
                .align(Alignment.CenterStart)
                .width(Converter.pxToDp(90.0)),
            contentAlignment = Alignment.CenterStart
        ) { navigationIcon() }
        // The title slot is 180 px wide and each side slot is 90 px, so the three fit side by side
        // only when the bar is at least 360 px plus its 12 px of side padding.
        Box(
            Modifier
                .align(Alignment.Center)
                .width(Converter.pxToDp(180.0)),
            contentAlignment = Alignment.Center
        ) {
            // A long title wraps to two lines and is then cut off with an ellipsis.
            Text(
                text = title,
                color = color,
                fontSize = Converter.pxToSp(16.0),
                fontWeight = FontWeight.W500,
                fontFamily = Roboto,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
        // Several action items passed here are stacked on top of one another, because Box overlaps
        // its children unless the caller wraps them in a Row.
        Box(
            Modifier
                .align(Alignment.CenterEnd)
                .width(Converter.pxToDp(90.0)),
            contentAlignment = Alignment.CenterEnd
        ) { actions() }
    }
}
