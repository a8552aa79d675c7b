/*
 * Gives each language (tone, English, Chinese) a unique ID and a command code with equal values.
 * The two finders search their own field and return null on no match.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class VPLanguageStatusO701(val uniqueId: Int, val cmd: Int) {
    ENGLISH(0x01, 0x01),
    CHINESE(0x02, 0x02),
    TONE(0x00, 0x00);

    companion object {
        fun fromUniqueID(id: Int): VPLanguageStatusO701? {
            for (o in entries.toTypedArray()) {
                if (o.uniqueId == id) {
                    return o
                }
            }

            return null
        }

        /**
         * Declaration order does not matter here because each command code appears only once, so
         * 0x00 finds TONE even though it is listed last.
         */
        fun fromCmd(cmd: Int): VPLanguageStatusO701? {
            for (o in entries.toTypedArray()) {
                if (o.cmd == cmd) {
                    return o
                }
            }

            return null
        }
    }
}
