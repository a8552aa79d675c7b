package com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets

import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket

import java.util.Objects

/** Specific implementation for the ASUS feature  */
open class AsusPacketV2 : GaiaPacket {
    // ---------------------------------------------------
    //              Public attributes accessor
    // ---------------------------------------------------

    /**
     * Get the payload of the packet.
     * @return the payload.
     */
    /**
     * AsusPacket payload
     */
    final override val payload: ByteArray

    /**
     * Get the command of the packet.
     * @return the command.
     */
    /**
     * The command identifier of [AsusPacketV2]
     */
    final override val command: Int

    /**
     * Get the packet feature.
     * @return the feature.
     */
    /**
     * The feature identifier of [AsusPacketV2]
     */
    final override val feature: Int

    /**
     * Get the key identifier of the packet : a mixed of the feature identifier and command identifier
     * to create the identifier
     * @return the key identifier
     */
    final override val key: Int


    /**
     * Get the timeout count for resend packet.
     * @return the timeout count.
     */
    /**
     * Set the timeout count for resend packet.
     * @param timeoutCount the new timeout count.
     */
    /**
     * Timeout count's packet.
     */
    override var timeoutCount = 0

    /**
     * Get the value of all data.
     * @return all packet data.
     */
    final override val bytes: ByteArray
        get() {
            // Writes all 32 bits of commandValue high byte first, so the header is feature,
            // command, then two zero bytes.
            val commandByte = byteArrayOf((commandValue shr 24 and 0xFF).toByte(), (commandValue shr 16 and 0xFF).toByte(), (commandValue shr 8 and 0xFF).toByte(), (commandValue and 0xFF).toByte())
            // Frame is the four header bytes followed by the payload; an empty payload yields a
            // four-byte frame.
            val bytes = ByteArray(4 + this.payload.size)
            System.arraycopy(commandByte, 0, bytes, 0, 4)
            System.arraycopy(this.payload, 0, bytes, 4, this.payload.size)
            return bytes
        }

    /**
     * Get the command value of GaiaPacket
     * @return the command value
     */
    final override val commandValue: Int

    // ---------------------------------------------------
    //                       Static code
    // ---------------------------------------------------

    companion object {

        private val COMMAND_BIT_OFFSET = 16
        private val FEATURE_BIT_OFFSET = 24
    }

    /**
     * Build a new AsusPacketV2
     * @param pFeature the feature id to send.
     * @param pCommand the command id to send.
     * @param pData the data to add in payload.
     */
    constructor(pFeature: Int, pCommand: Int, pData: ByteArray) {
        // Feature takes the top byte and command the next; e.g. feature 2, command 5 gives
        // 0x02050000. The low 16 bits are always zero, and values above 255 overlap or overflow
        // the Int.
        this.commandValue = (pFeature shl FEATURE_BIT_OFFSET) + (pCommand shl COMMAND_BIT_OFFSET)
        this.payload = pData

        // Key hashes feature and command only, matching the way AsusPacket builds its key.
        this.key = Objects.hash(pFeature, pCommand)
        this.feature = pFeature
        this.command = pCommand
    }
}
