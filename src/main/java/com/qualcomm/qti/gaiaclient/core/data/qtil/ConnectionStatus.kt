/*
 * Connection codes set bit 0 for left and bit 4 for right, so 0x11 is both; unmatched codes make
 * valueOf return null.
 */
package com.qualcomm.qti.gaiaclient.core.data.qtil

enum class ConnectionStatus(val value:Int) {

    DISCONNECTED(0),LEFT_CONNECTION(1),RIGHT_CONNECTION(0x10),ALL_CONNECTION(0x11);

    companion object {
        val values = values()

        fun valueOf(value: Int): ConnectionStatus? {
            return values.find {
                it.value == value
            }
        }
    }
}
