/*
 * Maps connection status codes to constants; ALL_CONNECTION's 0x11 is LEFT_CONNECTION's 0x01
 * combined with RIGHT_CONNECTION's 0x10.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class ConnectionStatus(val value: Int) {

    DISCONNECTED(0x00),

    LEFT_CONNECTION(0x01),

    RIGHT_CONNECTION(0x10),

    ALL_CONNECTION(0x11);

    companion object {
        val values = values()
        /**
         * This is a linear search, and any unmatched code, such as 0x12, returns null.
         */
        fun valueOf(value: Int): ConnectionStatus? {
            for (connectionStatus in values) {
                if (connectionStatus.value == value) {
                    return connectionStatus
                }
            }
            return null
        }
    }
}
