/*
 * Turns pointer input on the hue ring into start, change and end callbacks, one gesture after
 * another.
 */
package com.altezo.alwan.event.handler

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputScope
import com.altezo.alwan.ktx.consumeCurrent
import com.altezo.alwan.ktx.currentPointersCount
import com.altezo.alwan.ktx.currentPosition
import com.altezo.alwan.model.Circle
import kotlin.math.atan2

/**
 * Runs until the pointer input coroutine is cancelled, reporting drags that start on the ring
 * between the two circles as the clockwise screen angle (0..360) from three o'clock.
 */
internal suspend fun PointerInputScope.detectHueChangeEvent(
    hueOuterCircle: Circle,
    hueInnerCircle: Circle,
    hueStart: () -> Unit,
    hueChange: (angle: Float) -> Unit,
    hueEnd: () -> Unit,
) {
    awaitPointerEventScope {
        while (true) {
            // Downs already consumed elsewhere still count.
            awaitFirstDown(requireUnconsumed = false)
            // A press is skipped unless currentPointersCount is 1.
            if (currentPointersCount != 1) continue
            if (currentPosition !in hueOuterCircle || currentPosition in hueInnerCircle) continue
            hueStart()
            do {
                val delta = currentPosition - hueOuterCircle.center
                val angle = Math.toDegrees(atan2(delta.y, delta.x).toDouble()).toFloat()
                // Screen y grows downwards, so atan2 runs clockwise; adding 360 and taking the
                // remainder maps its -180..180 range to 0..360, e.g. a point straight above the
                // centre gives -90, reported as 270.
                hueChange((angle + 360f) % 360f)
                consumeCurrent()
                awaitPointerEvent()
            } while (currentPointersCount != 1 || currentEvent.type == PointerEventType.Move)
            hueEnd()
        }
    }
}
