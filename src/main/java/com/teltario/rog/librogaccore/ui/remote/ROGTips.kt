/*
 * Draws the text at 14sp in the colour scheme's primary text colour; the caller's modifier places
 * and sizes it.
 */
package com.teltario.rog.librogaccore.ui.remote

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

/**
 * A hint shown in place of a screen's content, such as why the camera preview is missing.
 */
@Composable
fun ROGTips(modifier: Modifier = Modifier, content: String) {
    Text(text = content, modifier = modifier, color = ROGColorScheme.textPrimary, fontSize = 14.sp)
}
