package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import kotlinx.coroutines.delay

// Places the arrow icons for the selected side and loops the gesture animation on them.
@Composable
private fun BuildHeadsetAnimation(type: GestureType?, side: Side?, z: Boolean = false) {
    // startPos is the resting dp offset of an arrow and moveOffset the dp it travels at full
    // progress; left and right mirror each other by the sign of the x move.
    val leftPositionItem = PositionItem(Pair(-113, 45), Pair(11, 14))
    val rightPositionItem = PositionItem(Pair(117, 124), Pair(-11, 14))
    val superPositionItems = listOf(PositionItem(Pair(-127, -5), Pair(11, 14)), PositionItem(Pair(116, 182), Pair(-11, 14)))
    val superVerPositionItems = listOf(PositionItem(Pair(-100, -65), Pair(8, 12)), PositionItem(Pair(92, 84), Pair(-8, 12)))

    var leftOffsetX = 0.dp
    var leftOffsetY = 0.dp
    var rightOffsetX = 0.dp
    var rightOffsetY = 0.dp

    val animationProgress_left = remember { Animatable(0f) }
    val animationProgress_right = remember { Animatable(0f) }
    // The compact layout (z true) shrinks the arrows, which is why the super positions also have a
    // smaller set.
    val iconSize = if (z) 33.dp else 56.dp

    when (side) {
        Side.LEFT, Side.RIGHT -> {
            // Offset is start plus moveOffset scaled by progress 0..1, so at progress 1 the left
            // arrow sits at (-113 + 11, 45 + 14) = (-102, 59) dp; reading animationProgress value
            // here recomposes every animation frame.
            leftOffsetX = leftPositionItem.startPos.first.dp + leftPositionItem.moveOffset.first.dp * animationProgress_left.value
            leftOffsetY = leftPositionItem.startPos.second.dp + leftPositionItem.moveOffset.second.dp * animationProgress_left.value
            rightOffsetX = rightPositionItem.startPos.first.dp + rightPositionItem.moveOffset.first.dp * animationProgress_right.value
            rightOffsetY = rightPositionItem.startPos.second.dp + rightPositionItem.moveOffset.second.dp * animationProgress_right.value
        }
        Side.SUPER -> {
            // Shadows the outer list so the compact layout (z true) swaps to the smaller vertical
            // set without changing the indexing below; index 0 is always the left arrow and index
            // 1 the right.
            val superPositionItems = if (z) superVerPositionItems else superPositionItems
            leftOffsetX = superPositionItems[0].startPos.first.dp + superPositionItems[0].moveOffset.first.dp * animationProgress_left.value
            leftOffsetY = superPositionItems[0].startPos.second.dp + superPositionItems[0].moveOffset.second.dp * animationProgress_left.value
            rightOffsetX = superPositionItems[1].startPos.first.dp + superPositionItems[1].moveOffset.first.dp * animationProgress_right.value
            rightOffsetY = superPositionItems[1].startPos.second.dp + superPositionItems[1].moveOffset.second.dp * animationProgress_right.value
        }
        else -> {}
    }

    when (side) {
        Side.LEFT -> {
            gestureTable[type]?.let {
                // Keyed on the gesture list, so a different type restarts the loop from rest while
                // the same list keeps it running across recompositions.
                LaunchedEffect(key1 = it) {
                    // A zero-length tween snaps progress back to 0 so a restarted loop never
                    // begins mid-press.
                    animationProgress_left.animateTo(0f, tween(durationMillis = 0, easing = FastOutLinearInEasing))
                    // Leaving composition or changing the key cancels this coroutine; the catch
                    // swallows that cancellation along with any other exception, ending the loop
                    // quietly.
                    try {
                        delay(500)
                        // Plays the whole gesture sequence, then pauses and repeats until
                        // cancelled; an empty list would only cycle the pauses.
                        while (true) {
                            it.forEach { gesture: Gesture ->
                                when (gesture) {
                                    Gesture.TAP -> {
                                        // A tap is a 150 ms press and 150 ms release, 300 ms in
                                        // total.
                                        animationProgress_left.animateTo(1f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                        animationProgress_left.animateTo(0f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                    }

                                    Gesture.HOLD_3S -> {
                                        animationProgress_left.animateTo(1f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                        // A hold keeps the arrow pressed for 3 s between the 150
                                        // ms moves, 3300 ms per hold.
                                        delay(3000)
                                        animationProgress_left.animateTo(0f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                    }
                                }
                            }
                            // The left loop waits 2500 ms between rounds in total, 500 ms longer
                            // than the right and super loops, so the two sides don't stay in step.
                            delay(2000)
                            delay(500)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }

        Side.RIGHT -> {
            gestureTable[type]?.let {
                LaunchedEffect(key1 = it) {
                    animationProgress_right.animateTo(0f, tween(durationMillis = 0, easing = FastOutLinearInEasing))
                    try {
                        delay(500)
                        while (true) {
                            for (gesture: Gesture in it) {
                                when (gesture) {
                                    Gesture.TAP -> {
                                        animationProgress_right.animateTo(1f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                        animationProgress_right.animateTo(0f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                    }

                                    Gesture.HOLD_3S -> {
                                        animationProgress_right.animateTo(1f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                        delay(3000)
                                        animationProgress_right.animateTo(0f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                    }
                                }
                            }
                            delay(2000)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }

        Side.SUPER -> {
            gestureTable[type]?.let {
                // Super runs two independent effects with the same key, one per arrow; both start
                // after the same 500 ms delay, so the arrows move together.
                LaunchedEffect(key1 = it) {
                    animationProgress_left.animateTo(0f, tween(durationMillis = 0, easing = FastOutLinearInEasing))
                    try {
                        delay(500)
                        while (true) {
                            it.forEach { gesture: Gesture ->
                                when (gesture) {
                                    Gesture.TAP -> {
                                        animationProgress_left.animateTo(1f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                        animationProgress_left.animateTo(0f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                    }

                                    Gesture.HOLD_3S -> {
                                        animationProgress_left.animateTo(1f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                        delay(3000)
                                        animationProgress_left.animateTo(0f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                    }
                                }
                            }
                            delay(2000)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            // Same gesture list as the left effect; the right arrow repeats the sequence on its
            // own progress value.
            gestureTable[type]?.let {
                LaunchedEffect(key1 = it) {
                    animationProgress_right.animateTo(0f, tween(durationMillis = 0, easing = FastOutLinearInEasing))
                    try {
                        delay(500)
                        while (true) {
                            it.forEach { gesture: Gesture ->
                                when (gesture) {
                                    Gesture.TAP -> {
                                        animationProgress_right.animateTo(1f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                        animationProgress_right.animateTo(0f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                    }

                                    Gesture.HOLD_3S -> {
                                        animationProgress_right.animateTo(1f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                        delay(3000)
                                        animationProgress_right.animateTo(0f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                    }
                                }
                            }
                            delay(2000)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }

        else -> {}
    }

    Box(
        modifier = Modifier.fillMaxWidth().padding(top = Converter.pxToDp(284.0 - 200.0), bottom = Converter.pxToDp(763.0 - 700.0)),
        contentAlignment = Alignment.TopCenter
    ) {
        // Icons follow getCurrentSelectSide(), not the side parameter, so offsets computed for one
        // side can be drawn on the other side's icon; when side is null or unmatched both offsets
        // stay 0.dp.
        when (getCurrentSelectSide()) {
            Side.LEFT -> Icon(
                painter = painterResource(R.drawable.o701_hotkey_guide_screen_arrow_left),
                contentDescription = "",
                modifier = Modifier.size(iconSize).offset(leftOffsetX, leftOffsetY),
                tint = Color.Unspecified
            )
            Side.RIGHT -> Icon(
                painter = painterResource(R.drawable.o701_hotkey_guide_screen_arrow_right),
                contentDescription = "",
                modifier = Modifier.size(iconSize).offset(rightOffsetX, rightOffsetY),
                tint = Color.Unspecified
            )
            Side.SUPER -> {
                Icon(
                    painter = painterResource(R.drawable.o701_hotkey_guide_screen_arrow_left),
                    contentDescription = "",
                    modifier = Modifier.size(iconSize).offset(leftOffsetX, leftOffsetY),
                    tint = Color.Unspecified
                )
                Icon(
                    painter = painterResource(R.drawable.o701_hotkey_guide_screen_arrow_right),
                    contentDescription = "",
                    modifier = Modifier.size(iconSize).offset(rightOffsetX, rightOffsetY),
                    tint = Color.Unspecified
                )
            }
            null -> {}
        }
    }
}
