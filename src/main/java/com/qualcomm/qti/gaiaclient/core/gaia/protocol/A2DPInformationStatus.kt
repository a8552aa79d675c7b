/*
 * Maps a codec code to an entry, with NO at 0xFF. The Byte lookup widens with toInt before the Int
 * search, and an unmatched code gives null.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class A2DPInformationStatus(val value: Int) {

    NO(0xFF),
    SBC(0x00),
    AAC(0x01),
    LDAC(0x02);

    companion object {
        val values: Array<A2DPInformationStatus> = values()

        fun valueOf(value: Byte): A2DPInformationStatus? = valueOf(value.toInt())
        fun valueOf(value: Int): A2DPInformationStatus? = values.find { it.value == value }
    }
}
