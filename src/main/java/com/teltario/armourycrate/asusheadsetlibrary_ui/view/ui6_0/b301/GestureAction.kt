/*
 * Enumerates the call, playback, pairing and gaming-mode actions a gesture can carry.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

enum class GestureAction {
    ANSWER_CALL,
    END_DECLINE_CALL,
    PLAY_PAUSE,
    NEXT_TRACK,
    PREVIOUS_TRACK,
    PAIRING_MODE,
    GAMING_MODE_ON_OFF
}
