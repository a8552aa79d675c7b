/*
 * Shortcuts over the current pointer event: position and consumption use only its first change,
 * and the pointer count is the number of changes.
 */
package com.altezo.alwan.ktx

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal val AwaitPointerEventScope.currentPosition
    get() = currentEvent.changes.first().position

internal val AwaitPointerEventScope.currentPointersCount
    get() = currentEvent.changes.size

internal fun AwaitPointerEventScope.consumeCurrent() = currentEvent.changes.first().consume()
