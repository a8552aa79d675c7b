/*
 * Maps codes 0 to 8 to gesture actions, returning null otherwise; the Byte overload widens with
 * toInt and delegates.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class GestureFunctionStatus(val value: Int) {

    NONE(0x0),
    PLAY_PAUSE_MUSIC(0x1),
    NEXT(0x2),
    PREVIOUS(0x3),
    GAMING_MODE_ON_OFF(0x4),
    VOICE_ASSISTANT(0x5),
    RESET(0x6),
    VOLUME_UP(0x7),
    VOLUME_DOWN(0x8);

    companion object {
        fun valueOf(value: Byte): GestureFunctionStatus? = valueOf(value.toInt())
        /**
         * Calls values() on each lookup, so every call builds a fresh array.
         */
        fun valueOf(value: Int): GestureFunctionStatus? = values().find { it.value == value }
    }
}
