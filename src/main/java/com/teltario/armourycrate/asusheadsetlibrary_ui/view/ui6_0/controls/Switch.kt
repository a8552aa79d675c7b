/*
 * Draws a two-state toggle that holds no state of its own: the caller supplies the on/off value,
 * gets the requested new value through the callback, and must pass it back in for the switch to
 * change. A bordered track shows an "ON" or "OFF" label, and a square knob slides between two
 * positions.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import android.content.Context
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter.pxToDp
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter.pxToSp
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Segoe_UI

@Composable
fun Switch(
    isOn: Boolean,
    switchCB: (Context, Boolean) -> Unit
) {
    val context = LocalContext.current

    // Moves the knob from 4 px (off) to 33 px (on), converted to dp, over an animation. The knob's
    // size changes at once, with no animation: 14 px when off and 17 px when on.
    val offset by animateDpAsState(
        targetValue = pxToDp((if (isOn) 33 else 4).toDouble()), label = ""
    )

    // The track uses the "off" colour when on, and the knob uses the "on" colour, so the two
    // always contrast. The click handler is remembered against switchCB, context and isOn, so it
    // is rebuilt only when one of them changes. It requests the inverse of isOn and leaves the
    // displayed state to the caller.
    Box(
        modifier = Modifier
            .size(pxToDp(52.0), pxToDp(21.25))
            .background(if (isOn) CustomTheme.colors.controlToggleSwitchToggleOff else CustomTheme.colors.controlToggleSwitchToggleOn)
            .clickable(
                onClick = remember(switchCB, context, isOn) { { switchCB(context, !isOn) } }
            )
            .border(
                width = pxToDp(1.0),
                color = CustomTheme.colors.controlToggleSwitchToggleOff
            ),
        contentAlignment = Alignment.CenterStart
    ) {
        // Both labels stay centred side by side in the row. Hiding them with alpha keeps their
        // layout space, so the content does not shift between states.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This label is visible only when on. Its 1 px horizontal padding is the only spacing
            // between the two labels.
            Text(
                text = "ON",
                modifier = Modifier
                    .alpha(if (isOn) 1f else 0f)
                    .padding(horizontal = pxToDp(1.0), vertical = 0.dp),
                color = CustomTheme.colors.controlToggleSwitchToggleOn,
                fontSize = pxToSp(12.0),
                fontFamily = Segoe_UI,
                fontWeight = FontWeight(400)
            )
            // The alpha here mirrors the "ON" label, so exactly one label is visible at a time.
            Text(
                text = "OFF",
                modifier = Modifier
                    .alpha(if (isOn) 0f else 1f),
                color = CustomTheme.colors.controlToggleSwitchToggleOff,
                fontSize = pxToSp(12.0),
                fontFamily = Segoe_UI,
                fontWeight = FontWeight(400)
            )
        }
        // Button
        Box(
            modifier = Modifier
                .size(pxToDp(if (isOn) 17.0 else 14.0))
                .offset(offset, 0.dp)
                .background(if (isOn) CustomTheme.colors.controlToggleSwitchToggleOn else CustomTheme.colors.controlToggleSwitchToggleOff)
        )
    }
}
