/*
 * Runs an endless gesture loop that turns a single-pointer press near rect into saturation and
 * value fractions. It reports the start, each change and the end of a drag through the three
 * callbacks.
 */
package com.altezo.alwan.event.handler

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputScope
import com.altezo.alwan.ktx.consumeCurrent
import com.altezo.alwan.ktx.currentPointersCount
import com.altezo.alwan.ktx.currentPosition

internal suspend fun PointerInputScope.detectSaturationValueChange(
    rect: Rect,
    onChangeStart: () -> Unit,
    onSaturationValueChanged: (saturation: Float, value: Float) -> Unit,
    onChangeEnd: () -> Unit,
) {
    awaitPointerEventScope {
        while (true) {
            //consume false in order not to consume before determine we want this pointer to be consumed.
            awaitFirstDown(requireUnconsumed = false)
            // Presses whose event holds more than one pointer are skipped, and the loop waits for
            // the next down.
            if (currentPointersCount != 1) continue
            // Accepts presses up to 2 units outside rect, so a touch on its edge still starts a
            // change.
            val range = 2f
            val valid = currentPosition.x >= rect.left - range &&
                    currentPosition.x < rect.right + range &&
                    currentPosition.y >= rect.top - range &&
                    currentPosition.y < rect.bottom + range
            if (!valid)
                continue
            onChangeStart()
            do {
                // Saturation grows left to right and value grows bottom to top. For example, with
                // rect spanning x 100 to 300, x 150 gives 0.25. Points outside rect are clamped to
                // 0..1.
                val saturationPosition = (currentPosition.x - rect.left) / rect.width
                val valuePosition = (rect.bottom - currentPosition.y) / rect.height
                onSaturationValueChanged(
                    saturationPosition.coerceIn(0f, 1f),
                    valuePosition.coerceIn(0f, 1f)
                )
                // Only the first change is consumed, which marks it as handled for other pointer
                // handlers.
                consumeCurrent()
                awaitPointerEvent()
            } while (currentPointersCount != 1 || currentEvent.type == PointerEventType.Move)
            onChangeEnd()
        }
    }
}
