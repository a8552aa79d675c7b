/*
 * Wraps a call to ROGProgressIndicator with default arguments in an internal composable lambda.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.runtime.Composable

internal val ROGProgressIndicatorSample: @Composable () -> Unit = {
    ROGProgressIndicator()
}
