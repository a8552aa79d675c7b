/*
 * Gives each language a unique ID and a command code, which hold the same numbers here.
 * fromUniqueID and fromCmd each search the entries on their own field and return null when nothing
 * matches.
 */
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

        /**
         * Widening keeps the sign, so a negative byte never matches any command.
         */
        fun fromCmd(cmd: Byte): VPLanguageStatusB301? = fromCmd(cmd.toInt())

        fun fromCmd(cmd: Int): VPLanguageStatusB301? {
            for (b in entries.toTypedArray()) {
                if (b.cmd == cmd) {
                    return b
                }
            }

            return null
        }
    }
}
