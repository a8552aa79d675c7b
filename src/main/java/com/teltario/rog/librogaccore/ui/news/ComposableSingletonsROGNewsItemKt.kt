package com.teltario.rog.librogaccore.ui.news

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Holds a composable lambda created once, so recompositions reuse the same instance; it previews
 * ROGNewsItemView with placeholder values and an empty link.
 */
object `ComposableSingletons$ROGNewsItemKt` {
    // Renders ROGNewsItemView with sample data and a no-op click handler.
    internal val sampleNewsItem: @Composable () -> Unit = {
        ROGNewsItemView(
            ROGNewsItem("", null, "2024/04/03-2024/04/10", "Title", "description"),
            remember { {} }
        )
    }
}
