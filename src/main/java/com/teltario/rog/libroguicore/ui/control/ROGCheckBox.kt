/*
 * Draws a square checkbox whose look follows a shared Boolean state, and flips that state when the
 * user taps it. The state can come from any of three parameters: checkedState defaults to
 * checkState, which defaults to checked, so the most specific one given wins. In the same way,
 * onCheckedChange falls back to onCheckChanged. A Canvas draws a filled square when the box is
 * checked and an outline when it is not. A fading tick icon is layered on top, and the enabled
 * flag picks every colour. The previews render the default, checked and disabled variants.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme

@Composable
fun ROGCheckBox(
    size: Dp = 20.dp,
    checked: MutableState<Boolean> = remember { mutableStateOf(value = false) },
    onCheckChanged: ((Boolean) -> Unit)? = null,
    enabled: Boolean = true,
    contentDescription: String = "",
    // The other names the callers use for the state and the change callback.
    checkState: MutableState<Boolean> = checked,
    checkedState: MutableState<Boolean> = checkState,
    onCheckedChange: ((Boolean) -> Unit)? = onCheckChanged,
) {
    // The locals shadow the parameters, so the code below sees only the resolved values. For
    // example, ROGCheckBox(checkState = s) makes checkedState equal s, so s drives the box while
    // the remembered default in checked goes unused.
    val checked = checkedState
    val onCheckChanged = onCheckedChange
    val color: Color
    if (enabled) {
        color = ROGColorScheme.controlPrimary
    } else {
        color = ROGColorScheme.controlDisablePrimary
    }
    Box(modifier = Modifier.size(size)) {
        Canvas(
            modifier = Modifier
                .size(size)
                .background(color = Color.Transparent)
                .pointerInput(key1 = Unit) {
                    // The toggle happens in onPress, on touch-down, so checked is already flipped
                    // when onTap fires and onCheckChanged receives the new value. A press that is
                    // cancelled or turns into a drag flips checked back, as no onCheckChanged
                    // follows it.
                    detectTapGestures(
                        onPress = {
                            if (enabled) {
                                checked.value = !checked.value
                                if (!tryAwaitRelease()) {
                                    checked.value = !checked.value
                                }
                            }
                        },
                        onTap = {
                            if (enabled && onCheckChanged != null) {
                                onCheckChanged(checked.value)
                            }
                        }
                    )
                },
            contentDescription = contentDescription
        ){
            // The path traces the full canvas bounds in pixels, and close() draws the final edge
            // back to the origin.
            val path = Path()
            path.moveTo(x = 0f, y = 0f)
            path.lineTo(x = this.size.width, y = 0f)
            path.lineTo(this.size.width, this.size.height)
            path.lineTo(0f, this.size.height)
            path.close()
            // Reading checked.value here makes the canvas redraw whenever the state changes. A
            // checked box becomes a solid square, and an unchecked one a 1 dp outline in the same
            // colour.
            if(checked.value){
                drawRect(color = color, Offset.Zero, this.size)
            }else{
                drawPath(path, color = color, style = Stroke(width = 1.dp.toPx()))
            }
        }
        // The tick fades in from 30% alpha when the box is checked and fades out to 0 when it is
        // unchecked, drawn over the canvas inside the Box.
        AnimatedVisibility(
            visible = checked.value,
            enter = fadeIn(initialAlpha = 0.3f),
            exit = fadeOut(targetAlpha = 0f)
        ) {
            // The icon fills the Box, reuses the canvas content description, and takes a tint that
            // contrasts with the fill colour.
            Icon(
                painterResource(R.drawable.ac_checkbox_tick),
                contentDescription,
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(),
                if (enabled) {
                    ROGColorScheme.controlNature
                } else {
                    ROGColorScheme.controlDisableSecondary
                }
            )
        }
    }

}

@Preview
@Composable
private fun ROGCheckBoxPreview() {
    ArmouryCrateAndroidTheme {
        ROGCheckBox()
    }
}
@Preview(name = "Checked status")
@Composable
private fun ROGCheckBoxCheckedPreview() {
    ArmouryCrateAndroidTheme {
        // The box starts checked because it receives a state that is already true.
        ROGCheckBox(checked = mutableStateOf(true))
    }
}
@Preview(name = "Disabled")
@Composable
private fun ROGCheckBoxDisabledPreview() {
    ArmouryCrateAndroidTheme {
        // With enabled false, presses do not toggle the state and the disabled colours are used.
        ROGCheckBox(enabled = false)
    }
}
