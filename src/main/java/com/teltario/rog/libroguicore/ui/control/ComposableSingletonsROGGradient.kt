/*
 * Holds three stored composable lambdas that each draw ROGGradient with a fixed orientation. Each
 * lambda keeps its own remembered showSurface state, which starts as true. The vertical lambda
 * leaves showWhenTrue to ROGGradient's default.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * The lambdas are var properties of one object, so each is created once and can be reassigned.
 * remember ties each showSurface to the place where its lambda is called, so the three never share
 * state.
 */
internal object ComposableSingletonsROGGradient {

    //region lambda-1
    internal var horizontalTrue: @Composable () -> Unit = {
        val showSurface = remember { mutableStateOf(true) }
        ROGGradient(
            orientation = Orientation.Horizontal,
            showWhenTrue = true,
            showSurface = showSurface,
        )
    }
    //endregion

    //region lambda-2
    internal var horizontalFalse: @Composable () -> Unit = {
        val showSurface = remember { mutableStateOf(true) }
        ROGGradient(
            orientation = Orientation.Horizontal,
            showWhenTrue = false,
            showSurface = showSurface,
        )
    }
    //endregion

    //region lambda-3
    internal var verticalFalse: @Composable () -> Unit = {
        val showSurface = remember { mutableStateOf(true) }
        ROGGradient(
            orientation = Orientation.Vertical,
            showSurface = showSurface,
        )
    }
    //endregion
}
