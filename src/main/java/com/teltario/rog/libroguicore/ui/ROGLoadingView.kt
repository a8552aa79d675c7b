/*
 * Blocking loading overlay: a dimmed full-screen box centres a fixed-size animation with an
 * optional caption.
 */
package com.teltario.rog.libroguicore.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teltario.rog.libroguicore.ui.control.ROGLoadingAnimation
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

/**
 * Full-screen loading overlay with the loading animation and an optional title below it. It
 * takes every tap, so the screen under it can't be used while it shows.
 */
@Composable
fun ROGLoadingView(title: String? = null) {
    // The 0.7 alpha dims the screen without hiding it. The click handler is empty and its
    // indication is null, so taps are swallowed without a ripple.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ROGColorScheme.backgroundPrimary.copy(alpha = 0.7f))
            .clickable(remember { MutableInteractionSource() }, null) {},
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The fixed 64 dp box sets the animation's size, whatever it would measure by itself.
            Box(Modifier.size(64.dp)) { ROGLoadingAnimation() }
            // With no title only the animation shows, still centred.
            title?.let { Text(text = it, color = ROGColorScheme.textPrimary, fontSize = 14.sp) }
        }
    }
}
