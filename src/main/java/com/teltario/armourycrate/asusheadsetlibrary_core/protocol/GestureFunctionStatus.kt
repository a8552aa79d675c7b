/*
 * Maps the codes 0x00 to 0x06 to gesture actions; valueOf(Int) calls values() on every lookup,
 * which builds a fresh array each time, and returns null for unmatched codes.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.protocol

enum class GestureFunctionStatus(val value: Int) {
    NONE(0x00),
    PLAY_PAUSE_MUSIC(0x01),
    NEXT(0x02),
    PREVIOUS(0x03),
    GAMING_MODE_ON_OFF(0x04),
    VOICE_ASSISTANT(0x05),
    RESET(0x06);
    companion object {
        fun valueOf(value: Int): GestureFunctionStatus? {
            for (item in values()) {
                if (item.value == value)
                    return item
            }
            return null
        }
    }
}
