/*
 * Lists the actions a gesture can trigger, covering calls, media playback, pairing, voice
 * assistant, volume and microphone mute.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

enum class GestureAction {
    ANSWER_END_CALL,
    REJECT_CALL,
    PLAY_PAUSE_MUSIC,
    NEXT_CONTENT,
    PREVIOUS_CONTENT,
    PAIRING_MODE,
    VOICE_ASSISTANT,
    VOLUME_UP,
    VOLUME_DOWN,
    MICROPHONE_MUTE_UNMUTE
}
