/*
 * Enumerates four noise cancellation settings plus UNKNOWN; declaration order fixes each ordinal.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

/**
 * Noise cancellation mode.
 */
enum class AncMode() {
    HEAVY,
    LIGHT,
    AMBIENT,
    OFF,
    UNKNOWN;
}
