/*
 * Converts the codes 0 to 2 into ANC mode entries, returning null for every other code.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class ANCModeStatus(val value: Int) {

    OFF(0x0),
    ANC(0x1),
    AMBIENT(0x2);

    companion object {
        val values: Array<ANCModeStatus> = values()

        fun valueOf(value: Int): ANCModeStatus? = values.find { it.value == value }
    }
}
