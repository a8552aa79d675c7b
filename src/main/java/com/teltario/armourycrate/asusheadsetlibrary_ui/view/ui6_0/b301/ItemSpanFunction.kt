/*
 * Adapts a per-item span callback to the grid's index-based span lookup.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * The scope is passed through unchanged, and the index must lie within items.
 */
val ItemSpanFunction: (
    span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    items: List<Any?>
) -> (LazyGridItemSpanScope, Int) -> GridItemSpan = { span, items ->
    { scope, index -> span(scope, items[index]) }
}
