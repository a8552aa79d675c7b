package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class VPLanguageStatusB301(val uniqueId: Int, val cmd: Int) {
    English(0x01, 0x01),
    TxLanguage(0x02, 0x02);

    companion object {
        fun fromUniqueID(id: Int): VPLanguageStatusB301? {
            for (b in entries.toTypedArray()) {
                if (b.uniqueId == id) {
                    return b
                }
            }

            return null
        }

        fun fromCmd(id: Byte): VPLanguageStatusB301? = fromCmd(id.toInt())

        fun fromCmd(id: Int): VPLanguageStatusB301? {
            for (b in entries.toTypedArray()) {
                if (b.cmd == id) {
                    return b
                }
            }

            return null
        }
    }
}
