/*
 * Draws a circular radio-style toggle in Compose: a bordered circle whose colour follows the
 * enabled and selected flags, with a filled dot that fades in while the shared boolean state is
 * true. The composable never writes that state itself. A tap only reports the current value to the
 * callback, so the caller must flip the state. Three previews render it unselected, selected and
 * disabled inside the theme.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

@Composable
fun ROGRadioButton(
    buttonSize: Dp = 18.dp,
    state: MutableState<Boolean> = remember { mutableStateOf(false) },
    onSelectedChanged: ((Boolean) -> Unit)? = null,
    enabled: Boolean = true,
    contentDescription: String = "",
    // The other names the callers use for the state, the callback and the enabled flag; onClick
    // takes no argument.
    checked: MutableState<Boolean> = state,
    selected: MutableState<Boolean> = checked,
    select: MutableState<Boolean> = selected,
    onSelectChanged: ((Boolean) -> Unit)? = onSelectedChanged,
    enable: Boolean = enabled,
    onClick: (() -> Unit)? = null,
) {
    // The alias parameters chain their defaults, so select wins over selected, checked and state.
    // Passing only state reaches select through that chain.
    val state = select
    val enabled = enable
    // An explicit onSelectChanged, or onSelectedChanged through its default, takes precedence.
    // Otherwise a no-argument onClick is wrapped to ignore the boolean. With neither, a tap does
    // nothing.
    val onSelectedChanged = onSelectChanged ?: onClick?.let { click -> { _: Boolean -> click() } }

    // Disabled overrides selection: a disabled but selected button still uses the disabled colour
    // for both border and dot.
    val color =
        if (enabled) {
            if (state.value) ROGColorScheme.ROGPrimary else ROGColorScheme.controlPrimary
        } else {
            ROGColorScheme.textDisablePrimary
        }
    Box(
        modifier = Modifier
            .let {
                var size: Modifier = it
                size = size.width(buttonSize)
                size = size.height(buttonSize)
                size = size.border(1.dp, SolidColor(color), CircleShape)
                return@let size
            }.let {
                var clickModifier: Modifier = it
                // These keys restart the gesture coroutine when enabled, the callback or the state
                // object changes, so the tap handler never holds a stale lambda or flag.
                clickModifier = clickModifier.pointerInput(enabled, onSelectedChanged, state) {
                    detectTapGestures(
                        onTap = {
                            if (enabled) {
                                // Passes the value from before the tap, for example false for an
                                // unselected button, and leaves the new value to the callback.
                                onSelectedChanged?.let {_onSelectedChanged ->
                                    _onSelectedChanged(state.value)
                                }
                            }
                        },
                    )
                }
                return@let clickModifier
            }
    ) {
        AnimatedVisibility(
            visible = state.value,
            enter = fadeIn(
                initialAlpha = 0.1f
            ),
            exit = fadeOut(),
        ) {
            // The dot radius is 0.35 of the canvas width, so the default 18.dp gives a dot about
            // 12.6.dp across inside the 1.dp border.
            Canvas(
                modifier = Modifier
                    .width(buttonSize)
                    .height(buttonSize)
                    .background(Color.Transparent),
                contentDescription = contentDescription,
                onDraw = {
                    drawCircle(
                        color,
                        size.width * 0.35f,
                    )
                },
            )
        }
    }
}

@Composable
@Preview
private fun ROGRadioButtonPreview() {
    ArmouryCrateAndroidTheme {
        val isSelected = remember { mutableStateOf(false) }
        ROGRadioButton(state = isSelected)
    }
}

@Composable
@Preview
private fun ROGRadioButtonCheckedPreview() {
    ArmouryCrateAndroidTheme {
        val isSelected = remember { mutableStateOf(true) }
        ROGRadioButton(state = isSelected)
    }
}

@Composable
@Preview
private fun ROGRadioButtonDisabledPreview() {
    ArmouryCrateAndroidTheme {
        val isSelected = remember { mutableStateOf(false) }
        // Unselected and disabled, so only the border in the disabled colour is drawn and taps are
        // ignored.
        ROGRadioButton(state = isSelected, enabled = false)
    }
}
