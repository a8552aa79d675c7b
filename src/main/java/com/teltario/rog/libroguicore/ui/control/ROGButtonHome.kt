/*
 * Draws a home-screen tile: a 120 by 69 dp box holding a gradient background and a 48 dp icon,
 * with a centered label of up to two lines below it. A boolean state, either passed in or
 * remembered per call site, is handed to ROGGradient as isPressed and also picks the icon tint.
 * Releasing hardware Enter, keypad Enter or D-pad center calls the same onTap that ROGGradient
 * receives.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.annotation.DrawableRes
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

/**
 * With no state argument, each call site keeps its own remembered flag starting at false; passing
 * a state lets the caller read or set the pressed look from outside.
 */
@Composable
fun ROGButtonHome(
    btnName: String,
    @DrawableRes iconId: Int,
    onTap: () -> Unit,
    state: MutableState<Boolean> = remember { mutableStateOf(false) }
) {
    // Fires onTap on key release without consuming the event
    val onKeyEvent: (KeyEvent) -> Boolean = remember(onTap) {
        { event ->
            if (event.type == KeyEventType.KeyUp &&
                (event.key == Key.Enter || event.key == Key.NumPadEnter || event.key == Key.DirectionCenter)
            ) {
                // Only an Enter or D-pad center release fires onTap, and only once per press, since
                // key-down and auto-repeat events are ignored.
                onTap()
            }
            false
        }
    }

    // onKeyEvent does not make the column focusable, so this handler only sees keys while focus
    // sits on it or a descendant; the icon below opts out of focus.
    Column(modifier = Modifier.onKeyEvent(onKeyEvent), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(modifier = Modifier
            .width(120.dp)
            .height(69.dp),
            contentAlignment = Alignment.TopCenter
            ) {
            // Besides isPressed, the gradient gets two positional flags and onTap, so its tap
            // handling and the key handler above share one callback.
            ROGGradient(Orientation.Vertical, false,  isPressed = state,true,onTap)
            Icon(
                painter = painterResource(id = iconId), contentDescription = "",
                modifier = Modifier
                    .focusable(false)
                    .padding(0.dp, 8.dp, 0.dp, 0.dp)
                    .width(48.dp)
                    .height(48.dp),
                tint = if (state.value) {
                    // Tint reads state.value, so any write to the flag recolours the icon on the
                    // next recomposition: true gives controlTertiary, false gives controlPrimary.
                    ROGColorScheme.controlTertiary
                } else {
                    ROGColorScheme.controlPrimary
                }

            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        // Width matches the box, so labels wrap within 120 dp and text past two lines is cut off.
        Text(
            text = btnName,
            modifier = Modifier.width(120.dp),
            color = ROGColorScheme.textPrimary,
            textAlign = TextAlign.Center,
            softWrap = true,
            maxLines = 2
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun HomeButtonPreview() {
    ArmouryCrateAndroidTheme {
        // Relies on the default remembered state, so this preview shows the unpressed tint.
        ROGButtonHome(btnName = "Text", iconId = R.drawable.ic_deepsleep, onTap = {})
    }
}

@Preview
@Composable
private fun HomeButtonPressedPreview() {
    ArmouryCrateAndroidTheme {
        // Starting the flag at true shows the pressed tint without any input.
        val state = remember { mutableStateOf(true) }
        ROGButtonHome(btnName = "Text", state = state, iconId = R.drawable.ic_deepsleep, onTap = {})
    }
}
