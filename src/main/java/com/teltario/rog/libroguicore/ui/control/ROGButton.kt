/*
 * Draws a fixed-height, single-line labelled button: a rectangular outline with a short bracket at
 * each corner, all coloured by whether the button is enabled and pressed. The alias parameters
 * resolve through their default chains into one label, one disabled flag and one click handler.
 * The pressed flag is a MutableState that the tap detector sets while a finger is down and clears
 * on release. That flag decides the colours and whether a fill is drawn, so a caller can pass its
 * own state to watch the press or to force the pressed look.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

/**
 * Each alias defaults to the one before it, and an explicitly passed alias wins. For example, text
 * = "OK" flows into contentText and then title. enabled = false makes isHighlight false and
 * disabled true, while passing disabled = true disables the button even if enabled is left true.
 */
@Composable
fun ROGButton(
    modifier: Modifier = Modifier,
    text: String = "",
    onTap: (() -> Unit)? = null,
    enabled: Boolean = true,
    pressed: MutableState<Boolean> = remember { mutableStateOf(false) },
    // The other names the callers use for the label, the enabled state and the tap; isPrimary
    // is accepted for the one look all buttons share.
    contentText: String = text,
    title: String = contentText,
    isHighlight: Boolean = enabled,
    disabled: Boolean = !isHighlight,
    isPrimary: Boolean = true,
    buttonCallback: (() -> Unit)? = onTap,
    onClick: (() -> Unit)? = buttonCallback,
) {
    // These locals shadow the parameters of the same name, so everything below reads only the
    // resolved title, disabled and onClick values.
    val text = title
    val enabled = !disabled
    val onTap = onClick
    val textColor = if (enabled) ROGColorScheme.textPrimary else ROGColorScheme.textDisablePrimary
    // Outline colour: the disabled look wins first, then pressed versus idle.
    val strokeContentColor = run {
        if (!enabled) {
            ROGColorScheme.controlDisableSecondary
        } else {
            if (pressed.value) {
                ROGColorScheme.ROGPrimary60
            } else {
                ROGColorScheme.controlQuaternary
            }
        }
    }
    // Corner bracket colour, chosen the same way as the outline colour but from brighter tokens so
    // the brackets stand out.
    val strokeActiveColor = run {
        if (!enabled) {
            ROGColorScheme.controlDisablePrimary
        } else {
            if (pressed.value) {
                ROGColorScheme.ROGPrimary
            } else {
                ROGColorScheme.controlSecondary
            }
        }
    }
    // The fill is painted only while pressed.value is true, so the non-pressed branch matters only
    // for a caller-forced state. A disabled button whose pressed state is forced true gets
    // backgroundPrimary.
    val fillColor = run {
        if (!enabled) {
            ROGColorScheme.backgroundPrimary
        } else {
            if (pressed.value) {
                ROGColorScheme.ROGPrimary60.copy(alpha = 0.6f)
            } else {
                ROGColorScheme.backgroundPrimary
            }
        }
    }
    Box {
        // The path code uses buttonHeight rather than size.height, so the outline and brackets
        // assume a 32dp tall box. cut is the arm length of every corner bracket.
        val buttonHeight = 32.dp
        val cut = 7.dp
        Column(
            modifier = Modifier
                .widthIn(min = 80.dp)
                .then(modifier)
                .height(buttonHeight)
                .background(ROGColorScheme.backgroundPrimary)
                .drawBehind {
                    val strokeWidth = 1.dp
                    // The Y position where the bottom brackets start: 32dp - 7dp = 25dp, giving a
                    // 7dp vertical arm down to the bottom edge.
                    val left = (buttonHeight - cut)

                    // Rectangular outline, filled while pressed
                    val backgroundPath =
                        Path()
                    backgroundPath.moveTo(0f, 0f)
                    backgroundPath.lineTo(size.width, 0f)
                    backgroundPath.lineTo(size.width, buttonHeight.toPx())
                    backgroundPath.lineTo(0f, buttonHeight.toPx())
                    backgroundPath.close()
                    // The fill is drawn before the stroke, so the outline stays visible on top of
                    // it.
                    if (pressed.value) {
                        drawPath(
                            path = backgroundPath,
                            color = fillColor,
                            style = Fill
                        )
                    }
                    drawPath(
                        path = backgroundPath,
                        color = strokeContentColor,
                        style = Stroke(
                            width = strokeWidth.toPx()
                        )
                    )

                    // Accent brackets on each corner
                    val leftTop = Path()
                    // Top-left bracket: from 7dp down the left edge, up to the corner, then 7dp
                    // along the top.
                    leftTop.moveTo(0f, cut.toPx())
                    leftTop.lineTo(0f, 0f)
                    leftTop.lineTo(cut.toPx(), 0f)
                    drawPath(
                        path = leftTop,
                        color = strokeActiveColor,
                        style = Stroke(
                            width = strokeWidth.toPx()
                        )
                    )
                    val leftBottom = Path()
                    leftBottom.moveTo(0f, left.toPx())
                    leftBottom.lineTo(0f, buttonHeight.toPx())
                    leftBottom.lineTo(cut.toPx(), buttonHeight.toPx())
                    drawPath(
                        path = leftBottom,
                        color = strokeActiveColor,
                        style = Stroke(
                            width = strokeWidth.toPx()
                        )
                    )
                    val rightTop = Path()
                    // size.width is in pixels, so it is turned into dp to subtract cut and then
                    // back into pixels. For example, 80dp at density 2 is 160px, and the bracket
                    // starts at 73dp = 146px.
                    rightTop.moveTo((size.width.toDp() - cut).toPx(), 0f)
                    rightTop.lineTo(size.width.toDp().toPx(), 0f)
                    rightTop.lineTo(size.width.toDp().toPx(), cut.toPx())
                    drawPath(
                        path = rightTop,
                        color = strokeActiveColor,
                        style = Stroke(
                            width = strokeWidth.toPx()
                        )
                    )
                    val rightBottom = Path()
                    // The bottom-right bracket mirrors the bottom-left one, running up to the 25dp
                    // mark on the right edge.
                    rightBottom.moveTo(size.width.toDp().toPx(), left.toPx())
                    rightBottom.lineTo(size.width.toDp().toPx(), buttonHeight.toPx())
                    rightBottom.lineTo((size.width.toDp() - cut).toPx(), buttonHeight.toPx())
                    drawPath(
                        path = rightBottom,
                        color = strokeActiveColor,
                        style = Stroke(
                            width = strokeWidth.toPx()
                        )
                    )
                }
                .pointerInput(enabled, onTap) {
                    // pointerInput is keyed on enabled and onTap, so the gesture coroutine
                    // restarts when either changes instead of keeping the old values.
                    detectTapGestures(onPress = {
                        if (enabled) {
                            // The finally block clears the pressed state even when the press is
                            // cancelled and awaitRelease throws, so the button cannot stay stuck
                            // in its pressed look.
                            try {
                                pressed.value = true
                                awaitRelease()
                            } finally {
                                pressed.value = false
                            }
                        }
                    }, onTap = {
                        if (enabled) {
                            // detectTapGestures calls onTap only when the pointer is released,
                            // after onPress has already set and then cleared the pressed state.
                            onTap?.invoke()
                        }
                    })
                },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The label is centred and kept to one line without wrapping, so text wider than the
            // button is cut off.
            Text(
                text = text,
                modifier = Modifier
                    .fillMaxWidth(),
                color = textColor,
                textAlign = TextAlign.Center,
                softWrap = false,
                maxLines = 1
            )
        }
    }
}

/**
 * Renders the default enabled, idle look inside the theme.
 */
@Preview()
@Composable
private fun ROGButtonPreview() {
    ArmouryCrateAndroidTheme {
        ROGButton(
            text = "Buttn",
        )
    }
}

/**
 * enabled = false reaches disabled through isHighlight, so the disabled colours are shown.
 */
@Preview()
@Composable
private fun ROGButtonDisabledPreview() {
    ArmouryCrateAndroidTheme {
        ROGButton(
            text = "Button",
            enabled = false
        )
    }
}

@Preview()
@Composable
private fun ROGButtonPressedPreview() {
    ArmouryCrateAndroidTheme {
        ROGButton(
            text = "Button",
            pressed = remember {
                mutableStateOf(true)
            }
        )
    }
}
