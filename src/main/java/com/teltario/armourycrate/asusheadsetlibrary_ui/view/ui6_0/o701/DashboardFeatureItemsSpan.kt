/*
 * Adapts a per-item span function to the index-based span callback of a lazy grid: the index picks
 * an ItemFeature, and the span is computed for it within the given scope.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import kotlin.jvm.internal.Lambda

class DashboardFeatureItemsSpan(private val span:           LazyGridItemSpanScope.(ItemFeature) -> GridItemSpan,
                            private val items:          List<ItemFeature>)
    : Lambda<GridItemSpan>(2), kotlin.jvm.functions.Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int) = span.invoke(scope, items[index])
}
