/*
 * Holds a composable that renders the instant-power note string as small, light,
 * secondary-coloured Roboto text.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto

object ComposableSingletonsPowerScreen {
    /**
     * Because it is stored once in an object, every caller reuses the same lambda; the 12.0 px
     * size passes through Converter.pxToSp before it reaches Text.
     */
    val lambda: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.none_instant_power_note),
            color = CustomTheme.colors.statesSecondary,
            fontSize = Converter.pxToSp(12.0),
            fontWeight = FontWeight.W200,
            fontFamily = Roboto
        )
    }
}
