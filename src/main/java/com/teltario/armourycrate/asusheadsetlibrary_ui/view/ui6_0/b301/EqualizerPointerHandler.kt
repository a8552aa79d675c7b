/*
 * Consumes every pointer change, so child content receives only consumed events.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler

internal val EqualizerPointerHandler = PointerInputEventHandler {
    awaitPointerEventScope {
        while (true) {
            // The Initial pass reaches this node before its children; the loop ends only on
            // cancellation.
            val event = awaitPointerEvent(PointerEventPass.Initial)
            event.changes.forEach {
                it.consume()
            }
        }
    }
}
