/*
 * Wraps Material 3's TopAppBar with only a title, taking the container and title colours from the
 * colour scheme. The navigation icon, actions and scroll behaviour keep Material's defaults.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

/**
 * A plain title bar for content inside a page, in the page's colours.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ROGSmallTopAppBar(title: @Composable () -> Unit) {
    // TopAppBar is marked experimental in Material 3, hence the opt-in above.
    TopAppBar(
        title = title,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = ROGColorScheme.backgroundPrimary,
            titleContentColor = ROGColorScheme.textPrimary
        )
    )
}
