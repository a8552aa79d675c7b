/*
 * Converts the integer codes 0 to 3 into ANC level entries; any other code looks up to null.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class ANCLevelStatus(val value: Int) {

    AUTO(0x0),
    LOW(0x1),
    MEDIUM(0x2),
    HIGH(0x3);

    companion object {
        val values: Array<ANCLevelStatus> = values()

        fun valueOf(value: Int): ANCLevelStatus? = values.find { it.value == value }
    }
}
