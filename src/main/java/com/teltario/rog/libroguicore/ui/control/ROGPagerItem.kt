/*
 * Pairs a page title with the composable lambda that draws that page.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.runtime.Composable

data class ROGPagerItem(
    val title: String,
    val content: @Composable () -> Unit
)
