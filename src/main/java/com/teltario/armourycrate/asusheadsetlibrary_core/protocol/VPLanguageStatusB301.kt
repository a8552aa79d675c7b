/*
 * Holds two independent keys per language entry, uniqueId and cmd, each with its own lookup. Every
 * lookup scans values() and returns the first match, or null.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.protocol

enum class VPLanguageStatusB301(val uniqueId: Int, val cmd: Int) {
    English(1, 1),
    TxLanguage(2, 2),
    ;

    companion object {
        fun fromUniqueID(id: Int): VPLanguageStatusB301? {
            for (item in values()) {
                if (item.uniqueId == id) {
                    return item
                }
            }
            return null
        }
        /**
         * Matches on cmd rather than uniqueId; the two values are equal today, but they would
         * diverge if an entry's values are changed.
         */
        fun fromCmd(id: Int): VPLanguageStatusB301? {
            for (item in values()) {
                if (item.cmd == id) {
                    return item
                }
            }
            return null
        }
    }
}
