/*
 * Translates 0 and 1 into auto volume control OFF and ON, with null for any unmatched code.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class AutoVolumeControlStatus(val value: Int) {

    OFF(0x00),
    ON(0x01);

    companion object {
        val values: Array<AutoVolumeControlStatus> = values()

        fun valueOf(value: Int): AutoVolumeControlStatus? = values.find { it.value == value }
    }
}
