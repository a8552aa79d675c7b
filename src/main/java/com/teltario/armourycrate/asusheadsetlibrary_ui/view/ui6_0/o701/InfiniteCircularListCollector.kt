/*
 * Collects a Boolean flow and, on each false value, reports the last selected entry of a looping
 * list through the callback, passing its Int key and the context.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

// To collect subsequentially emitted elements
internal class InfiniteCircularListCollector(
    private val lastSelectedIndexState: MutableState<Int?>,
    private val itemSelectCB: (Int, Context) -> Unit,
    private val items: List<Pair<Int, String>>,
    private val context: Context
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) return
        lastSelectedIndexState.value?.let {
            // The stored index can exceed the list size, so it is wrapped with modulo; index 7
            // over 3 items picks item 1. A null index reports nothing.
            itemSelectCB(items[it % items.size].first, context)
        }
    }
}
