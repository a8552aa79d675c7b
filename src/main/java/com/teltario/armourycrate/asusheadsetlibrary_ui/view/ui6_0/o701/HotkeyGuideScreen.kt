package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.teltario.armourycrate.asusheadsetlibrary_ui.R

const val defaultTimerInterval = 2000L
/**
 * Relative icon lengths, so a HOLD_3S icon is 3.5 times as long as one TAP (14.0 / 4.0).
 */
private const val tapIconLength = 4.0
private const val holdIconLength = 14.0
/**
 * Expands each gesture type into the icon sequence to draw, e.g. TAP_3_TIMES becomes three TAP
 * icons. Every GestureType drawn must have an entry here.
 */
private val gestureTable: MutableMap<GestureType, List<Gesture>> = mutableMapOf(
    GestureType.TAP_ONCE to listOf(Gesture.TAP),
    GestureType.TAP_TWICE to listOf(Gesture.TAP, Gesture.TAP),
    GestureType.TAP_3_TIMES to listOf(Gesture.TAP, Gesture.TAP, Gesture.TAP),
    GestureType.TAP_4_TIMES to listOf(Gesture.TAP, Gesture.TAP, Gesture.TAP, Gesture.TAP),
    GestureType.HOLD_3S to listOf(Gesture.HOLD_3S),
)
/**
 * Compose state held at file level, so every composable reading it recomposes when it changes and
 * the selection outlives any single screen instance. Null means nothing is selected.
 */
private var currentSelectGesture: GestureType? by mutableStateOf(null)
private var currentSelectSide: Side? by mutableStateOf(null)

/**
 * Exhaustive `when` with no else branch, so adding a GestureType fails to compile until a label is
 * added here.
 */
@Composable
private fun getName(type: GestureType): String =
    when (type) {
        GestureType.TAP_ONCE -> stringResource(id = R.string.tap_once)
        GestureType.TAP_TWICE -> stringResource(id = R.string.tap_twice)
        GestureType.TAP_3_TIMES -> stringResource(id = R.string.tap_3_times)
        GestureType.TAP_4_TIMES -> stringResource(id = R.string.o701_tap_4_times)
        GestureType.HOLD_3S -> stringResource(id = R.string.hold_for_3_sec)
    }

/**
 * Exhaustive over GestureAction; a new action needs a string resource before this compiles.
 */
@Composable
private fun getName(action: GestureAction): String =
    when (action) {
        GestureAction.ANSWER_END_CALL -> stringResource(id = R.string.o701_answer_end_call)
        GestureAction.REJECT_CALL -> stringResource(id = R.string.o701_reject_call)
        GestureAction.PLAY_PAUSE_MUSIC -> stringResource(id = R.string.o701_play_pause_music)
        GestureAction.NEXT_CONTENT -> stringResource(id = R.string.o701_next_content)
        GestureAction.PREVIOUS_CONTENT -> stringResource(id = R.string.o701_previous_content)
        GestureAction.PAIRING_MODE -> stringResource(id = R.string.pairing_mode)
        GestureAction.VOICE_ASSISTANT -> stringResource(id = R.string.o701_hotkey_guide_voice_assistant)
        GestureAction.VOLUME_UP -> stringResource(id = R.string.o701_volume_up)
        GestureAction.VOLUME_DOWN -> stringResource(id = R.string.o701_volume_down)
        GestureAction.MICROPHONE_MUTE_UNMUTE -> stringResource(id = R.string.o701_microphone_mute_unmute)
    }

/**
 * Each inner list is one guide section; the first five hold one gesture type each, and the last
 * groups the call-control gestures. A type such as TAP_ONCE can recur across sections with
 * different actions, so lookups by type alone are ambiguous.
 */
private val gestureList: List<List<GestureItem>> = listOf(
    listOf(
        // TAP_ONCE
        GestureItem(
            type = GestureType.TAP_ONCE,
            actions = listOf(
                Side.BOTH to GestureAction.PLAY_PAUSE_MUSIC,
            ),
        ),
    ),
    listOf(
        // TAP_TWICE
        GestureItem(
            type = GestureType.TAP_TWICE,
            actions = listOf(
                Side.RIGHT to GestureAction.NEXT_CONTENT,
                Side.LEFT to GestureAction.PREVIOUS_CONTENT,
            ),
        ),
    ),
    listOf(
        // TAP_3_TIMES
        GestureItem(
            type = GestureType.TAP_3_TIMES,
            actions = listOf(
                Side.LEFT to GestureAction.VOICE_ASSISTANT,
            ),
        ),
    ),
    listOf(
        // TAP_4_TIMES
        GestureItem(
            type = GestureType.TAP_4_TIMES,
            actions = listOf(
                Side.RIGHT to GestureAction.VOLUME_UP,
                Side.LEFT to GestureAction.VOLUME_DOWN,
            ),
        ),
    ),
    listOf(
        // HOLD_3S
        GestureItem(
            type = GestureType.HOLD_3S,
            actions = listOf(
                Side.BOTH to GestureAction.PAIRING_MODE,
            ),
        ),
    ),
    // Call Control
    listOf(
        // TAP_ONCE
        GestureItem(
            type = GestureType.TAP_ONCE,
            actions = listOf(
                Side.BOTH to GestureAction.ANSWER_END_CALL,
            ),
        ),
        // TAP_TWICE
        GestureItem(
            type = GestureType.TAP_TWICE,
            actions = listOf(
                Side.BOTH to GestureAction.REJECT_CALL,
            ),
        ),
        // TAP_3_TIMES
        GestureItem(
            type = GestureType.TAP_3_TIMES,
            actions = listOf(
                Side.BOTH to GestureAction.MICROPHONE_MUTE_UNMUTE,
            ),
        ),
    ),
)
