package com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets

import com.qualcomm.qti.gaiaclient.core.data.plugin.AsusErrorStatus

/**
 * Create a new [AsusPacket] with a packet type to [AsusPacketType.ERROR]
 */
class ErrorPacket
/**
 * Create a new ErrorPacket with [AsusCommand] and status error command.
 * @param commandDescription the command type's description.
 * @param payload the data payload's command.
 */
(commandDescription: AsusCommand, payload: ByteArray) : AsusPacket(commandDescription, payload) {


    /**
     * Get the V3 error status of `ErrorPacket`
     * @return the V3 error status
     */
    val v3ErrorStatus: AsusErrorStatus

    companion object {
        /**
         * The status is the first payload byte, read as 0-255.
         */
        private val STATUS_OFFSET = 0
    }

    init {
        // An empty payload gives raw value -1 instead of throwing, so a missing status byte still
        // yields a result from AsusErrorStatus.valueOf.
        val errorStatusRawValue = if (this.payload.size > STATUS_OFFSET)
            (this.payload[STATUS_OFFSET].toInt() and 0xFF) else -1
        this.v3ErrorStatus = AsusErrorStatus.valueOf(errorStatusRawValue)
    }
}
