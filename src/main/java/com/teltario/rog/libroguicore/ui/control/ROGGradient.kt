/*
 * Draws a full-size background for a tab or drawer item that changes look while a finger is held
 * on it. The public entry point forwards a shared pressed flag to a horizontal or vertical
 * variant, and the vertical one splits again on the dark theme. Each variant sets the flag to true
 * on press and back to false on release or cancel, and its brush, image or divider reads that same
 * flag. Callers that pass their own MutableState can see and drive the highlight.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

/**
 * The default pressed flag is remembered per call site, so an item that passes nothing gets its
 * own private highlight state.
 */
@Composable
fun ROGGradient(
    orientation: Orientation = Orientation.Horizontal,
    showDivider: Boolean = true,
    isPressed: MutableState<Boolean> = remember { mutableStateOf(false) },
    clickable: Boolean = false,
    onTap: (() -> Unit)? = null,
    color: Color = ROGColorScheme.backgroundPrimary,
    // The other names the callers use for the pressed state and for clickable; the gradient has one
    // direction, so reverse is accepted and not drawn.
    isPressedFromParent: MutableState<Boolean> = isPressed,
    shouldCheckPressed: Boolean = clickable,
    reverse: Boolean = false,
) {
    // The alias parameters win because their defaults are the primary ones; a caller that sets
    // both keeps the alias value.
    val state = isPressedFromParent
    val clickable = shouldCheckPressed
    if (orientation == Orientation.Horizontal) {
        ROGHorizontalGradient(state, showDivider, clickable, onTap, color)
    } else {
        ROGVerticalGradient(state, clickable, onTap, color)
    }
}

/**
 * Pressed shows a two-colour drawer gradient; otherwise the item is filled with the plain colour.
 */
@Composable
private fun ROGHorizontalGradient(
    state: MutableState<Boolean> = remember { mutableStateOf(false) },
    showDivider: Boolean = true,
    clickable: Boolean = true,
    onTap: (() -> Unit)? = null,
    color: Color = ROGColorScheme.backgroundPrimary
) {
    // The detector below restarts only when clickable changes, so the latest onTap is read through
    // this holder rather than captured once.
    val currentOnTap = rememberUpdatedState(onTap)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(
                brush = if (state.value) {
                    Brush.horizontalGradient(
                        0f to ROGColorScheme.linearGradientDrawerItemStart,
                        1f to ROGColorScheme.linearGradientDrawerItemEnd
                    )
                } else {
                    // Both stops use the same colour, which gives a solid fill.
                    Brush.horizontalGradient(
                        0f to color,
                        1f to color
                    )
                }
            )
            .pointerInput(clickable) {
                // onTap still fires when clickable is false; only the pressed highlight is gated
                // by it.
                detectTapGestures(
                    onPress = {
                        if (clickable) {
                            state.value = true
                            // awaitRelease throws if the gesture is cancelled, and finally clears
                            // the flag so the highlight is not left on.
                            try {
                                awaitRelease()
                            } finally {
                                state.value = false
                            }
                        }
                    },
                    onTap = {
                        currentOnTap.value?.invoke()
                    }
                )
            }
    ) {
        // Box content starts at the top-left, so this is a 2 dp vertical bar on the leading edge,
        // shown only while pressed and allowed.
        if (state.value) {
            if (showDivider) {
                Divider(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(2.dp),
                    color = ROGColorScheme.sidebarDivider
                )
            }
        }
    }
}


/**
 * Dark theme draws the item itself; light theme uses two drawables and lays a fade over them.
 */
@Composable
private fun ROGVerticalGradient(
    state: MutableState<Boolean> = remember { mutableStateOf(false) },
    clickable: Boolean = true,
    onTap: (() -> Unit)? = null,
    color: Color = ROGColorScheme.backgroundPrimary
) {
    val currentOnTap = rememberUpdatedState(onTap)
    if (ROGColorScheme.isDark()) {
        DarkROGVerticalGradient(state, clickable, onTap)
    } else {
        // The drawable is picked on each recomposition from the flag, so a press swaps the pressed
        // and normal tab images.
        val grad = painterResource(if (state.value) R.drawable.ac_mobile_tab_p_l else R.drawable.ac_mobile_tab_n_l)
        Image(
            painter = grad,
            contentDescription = "",
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .pointerInput(clickable) {
                    detectTapGestures(
                        onPress = {
                            if (clickable) {
                                state.value = true
                                try {
                                    awaitRelease()
                                } finally {
                                    state.value = false
                                }
                            }
                        },
                        onTap = {
                            currentOnTap.value?.invoke()
                        }
                    )
                },
            contentScale = ContentScale.FillBounds
        )
        // This box is a sibling of the image, so how the two stack depends on the caller's layout.
        // With the gradient, the colour is solid down to 40% of the height and then fades to
        // transparent at the bottom.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(
                    brush = Brush.verticalGradient(
                        0.4f to color,
                        1f to Color.Transparent
                    )
                )
        )

    }
}

/**
 * The upper half stays transparent and the lower half fades into a tinted accent, with a bottom
 * line under it.
 */
@Composable
private fun DarkROGVerticalGradient(
    state: MutableState<Boolean> = remember { mutableStateOf(false) },
    clickable: Boolean = true,
    onTap: (() -> Unit)? = null,
) {
    val currentOnTap = rememberUpdatedState(onTap)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(
                brush = if (state.value) {
                    // Pressed uses 0.1 alpha against 0.3 when idle, so a press makes the tint
                    // fainter.
                    Brush.verticalGradient(
                        0.5f to Color.Transparent,
                        1f to ROGColorScheme.ROGPrimary.copy(alpha = 0.1f)
                    )
                } else {
                    Brush.verticalGradient(
                        0.5f to Color.Transparent,
                        1f to ROGColorScheme.ROGPrimary.copy(alpha = 0.3f)
                    )
                }
            )
            .pointerInput(clickable) {
                detectTapGestures(
                    onPress = {
                        if (clickable) {
                            state.value = true
                            try {
                                awaitRelease()
                            } finally {
                                state.value = false
                            }
                        }
                    },
                    onTap = {
                        currentOnTap.value?.invoke()
                    }
                )
            }
    ) { }
    // Bottom arrangement places the divider along the bottom edge of the full-size area.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start,
    ) {
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            color = if (state.value) {
                ROGColorScheme.ROGPrimary.copy(alpha = 0.3f)
            } else {
                ROGColorScheme.ROGPrimary
            }
        )
    }
}

/**
 * Each preview wraps the item in the app theme, so the colour scheme values resolve as they do at
 * run time.
 */
@Composable
@Preview(
    name = "ROGHorizontalGradient",
    group = "General",
    showSystemUi = true,
    showBackground = true
)
private fun ROGHorizontalGradientPreview() {
    ArmouryCrateAndroidTheme {
        ROGGradient(orientation = Orientation.Horizontal)
    }
}

@Composable
@Preview(
    name = "ROGHorizontalGradientWithoutBaseLine",
    group = "General",
    showSystemUi = true,
    showBackground = true
)
/**
 * The divider only shows while pressed, and previews start unpressed, so this preview looks the
 * same as the one above it.
 */
private fun ROGHorizontalGradientWithoutBaseLinePreview() {
    ArmouryCrateAndroidTheme {
        ROGGradient(orientation = Orientation.Horizontal, showDivider = false)
    }
}

@Composable
@Preview(
    name = "ROGVerticalGradient",
    group = "General",
    showSystemUi = true,
    showBackground = true
)
/**
 * The preview theme decides whether the dark or light vertical branch is drawn.
 */
private fun ROGVerticalGradientPreview() {
    ArmouryCrateAndroidTheme {
        ROGGradient(orientation = Orientation.Vertical)
    }
}
