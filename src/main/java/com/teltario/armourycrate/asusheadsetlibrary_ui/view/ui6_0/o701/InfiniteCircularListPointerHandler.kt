/*
 * Marks every pointer change consumed during the Initial pass, which reaches parents before
 * children, so handlers below see touches as already handled.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// To handle touch event on circular list
internal object InfiniteCircularListPointerHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            // Loops until the pointer input coroutine is cancelled.
            while (true) {
                awaitPointerEvent(pass = PointerEventPass.Initial).changes.forEach { it.consume() }
            }
        }
    }
}
