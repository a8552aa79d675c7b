package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto

@Composable
fun RowWithSwitchAndDivider(
    modifier: Modifier = Modifier,
    title: String,
    color: Color = CustomTheme.colors.statesPrimary,
    fontSize: Int = 14,
    weight: FontWeight = FontWeight.W600,
    family: FontFamily = Roboto,
    checked: Boolean = false,
    dividerWidth: Double = 1.0,
    dividerHeight: Double = 14.0,
    onCheckedChange: (Context, Boolean) -> Unit = { _, _ -> },
    content: @Composable () -> Unit = {}
) {
    ComponentWithDivider(
        modifier = modifier,
        dividerWidth = dividerWidth,
        dividerHeight = dividerHeight
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = title,
                modifier = Modifier.width(Converter.pxToDp(220.0)),
                color = color,
                fontSize = Converter.pxToSp(fontSize),
                fontWeight = weight,
                fontFamily = family,
                textAlign = TextAlign.Start
            )

            // The callback receives a Context as well as the new state; the default lambda ignores
            // both, so toggling does nothing unless the caller supplies a handler.
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange
            )
        }
        // Runs inside the divider wrapper but below the title row, so extra controls stack under
        // the switch line rather than beside it; the default draws nothing.
        content()
    }
}
