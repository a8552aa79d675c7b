/*
 * Lays out a page's controls in a full-width column on the card colour with 16 dp of padding
 * inside; the caller's modifier comes first, so its own size or padding applies outside these.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

/**
 * A card that groups the controls of one page.
 */
@Composable
fun ROGButtonGroupCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Background is applied before padding, so the card colour also fills the padded margin around
    // the content.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(ROGColorScheme.cardPrimary)
            .padding(16.dp),
        content = content
    )
}
