package com.qualcomm.qti.gaiaclient.core.data.plugin

import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Defines the different packet types use in the ASUS plugin.
 */
enum class AsusPacketType (val value : Int) {

    /**
     * The command sent from the host to the peripheral.
     */
    COMMAND(0),

    /**
     * The notification sent from the peripheral to the host.
     */
    NOTIFICATION(1),

    /**
     * The response sent from the peripheral to the host.
     */
    RESPONSE(2),

    /**
     * The error sent from the peripheral to the host.
     */
    ERROR(3);

    /**
     * The Int valueOf here overloads the built-in valueOf(String) rather than replacing it.
     */
    companion object {

        /**
         * The log tag.
         */
        private const val TAG = "AsusPacketType"

        /**
         * True to allow logs for methods, false otherwise.
         */
        private const val LOG_METHODS = false

        /**
         * Gets the AsusPacketType matching the provided [type].
         *
         * @param type The value of AsusPacketType.
         *
         * @return The corresponding AsusPacketType. Returns `ERROR` if not found.
         */
        fun valueOf(type: Int) : AsusPacketType {
            // Packet type values run from 0 to 3, so a value such as 4 or -1 falls through the
            // loop.
            for (packetType in values()) {
                if (packetType.value == type) return packetType
            }
            // This goes through Logger with LOG_METHODS set to false.
            Logger.logE(LOG_METHODS, TAG, "[valueOf] not type matches the given value: $type")
            // An unknown type maps to ERROR, so it is treated like an error from the peripheral
            // rather than rejected.
            return ERROR
        }
    }
}
