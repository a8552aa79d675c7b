/*
 * Pairs each enum constant with a fixed integer id, from 0 for ALL to 8 for MULTI_LINK.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device.communicator

enum class O701ResetId (val id: Int) {
    ALL (0),
    AUDIO_PROFILE (1),
    EQ_PROFILE (2),
    NA (3),
    GESTURE (4),
    GENERAL_FUNCTION (5),
    LIGHTING (6),
    POWER (7),
    MULTI_LINK (8)
}
