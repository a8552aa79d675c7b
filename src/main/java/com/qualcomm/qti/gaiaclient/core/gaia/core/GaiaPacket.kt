package com.qualcomm.qti.gaiaclient.core.gaia.core

/**
 * Defines the base of a GaiaPacket to be sent (as command) or received (as event/response/notification).
 * This defines the abstract representation of GaiaPacket.
 */
abstract class GaiaPacket {

    /**
     * The timeout count for this packet.
     */
    open var timeoutCount = 0

    /**
     * The command value of this GaiaPacket. It could be response or notification.
     */
    abstract val command: Int

    /**
     * The command value of this GaiaPacket as command (not ack/notification).
     */
    protected abstract val commandValue: Int

    /**
     * The feature of this GaiaPacket.
     */
    abstract val feature: Int

    /**
     * The key of the vendor packet.
     */
    abstract val key: Int

    /**
     * The payload of this GaiaPacket.
     */
    abstract val payload: ByteArray

    /**
     * Gets the bytes of this GaiaPacket.
     */
    abstract val bytes: ByteArray
}
