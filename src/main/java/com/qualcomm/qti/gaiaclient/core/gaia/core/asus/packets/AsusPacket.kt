package com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets

import com.qualcomm.qti.gaiaclient.core.data.plugin.AsusPacketType
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket

import java.util.Objects

/** Specific implementation for the ASUS feature  */
open class AsusPacket : GaiaPacket {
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
     * The command identifier of [AsusPacket]
     */
    final override val command: Int

    /**
     * Get the packet feature.
     * @return the feature.
     */
    /**
     * The feature identifier of [AsusPacket]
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
     * Get the packet type of [AsusPacket]
     * @return the packet type
     */
    val type: AsusPacketType

    /**
     * Get the value of all data.
     * @return all packet data.
     */
    final override val bytes: ByteArray
        get() {
            // Only the low 16 bits of commandValue are written, high byte first; any feature bits
            // above bit 15 are dropped from the header.
            val commandByte = byteArrayOf((commandValue shr 8 and 0xFF).toByte(), (commandValue and 0xFF).toByte())
            // Frame is the two header bytes followed by the payload unchanged; an empty payload
            // yields a two-byte frame.
            val bytes = ByteArray(2 + this.payload.size)
            System.arraycopy(commandByte, 0, bytes, 0, 2)
            System.arraycopy(this.payload, 0, bytes, 2, this.payload.size)
            return bytes
        }

    /**
     * Get the command value of GaiaPacket
     * @return the command value
     */
    final override val commandValue: Int


    /**
     * Build a new [AsusPacket].
     * @param feature the feature id to send.
     * @param type the packet type
     * @param command the command id to send.
     */
    constructor(feature: Int, type: AsusPacketType, command: Int) : this(AsusCommand(feature, type, command), ByteArray(0))

    /**
     * Build a new [AsusPacket].
     * @param feature the feature id to send.
     * @param type the packet type
     * @param command the command id to send.
     * @param data the data to add in payload.
     */
    constructor(feature: Int, type: AsusPacketType, command: Int,
                data: ByteArray) : this(AsusCommand(feature, type, command), data)

    /**
     * Build a new AsusPacket
     * @param commandDescription the type the command description
     * @param data the data to add in payload.
     */
    constructor(commandDescription: AsusCommand,
                data: ByteArray) {
        // commandValue is taken from the AsusCommand as is, so it must already be packed with the
        // feature, type and command layout.
        this.commandValue = commandDescription.commandValue
        this.payload = data

        // Key hashes only feature and command, so packets that differ only in type (command,
        // response, error) share a key.
        this.key = Objects.hash(commandDescription.feature, commandDescription.command)
        this.feature = commandDescription.feature
        this.type = commandDescription.type
        this.command = commandDescription.command
    }
}
