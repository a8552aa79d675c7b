/*
 * Stores one composable lambda that draws ROGLoadingAnimation with its default arguments.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.runtime.Composable

internal object ComposableSingletonsROGLoadingAnimation {
    internal var loadingAnimation: @Composable () -> Unit = {
        ROGLoadingAnimation()
    }
}
