package com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets

import com.qualcomm.qti.gaiaclient.core.data.plugin.AsusPacketType

/**
 * Create a new [AsusPacket] with a packet type to [AsusPacketType.COMMAND]
 */
class CommandPacket : AsusPacket {

    /**
     * Build a new [CommandPacket].
     * @param feature the feature id to send.
     * @param command the command id to send.
     */
    constructor(feature: Int,
                command: Int) : super(feature, AsusPacketType.COMMAND, command)

    /**
     * Build a new [CommandPacket].
     * @param feature the feature id to send.
     * @param command the command id to send.
     * @param payload the data to add in payload.
     */
    constructor(feature: Int, command: Int,
                payload: ByteArray) : super(feature, AsusPacketType.COMMAND, command, payload)

    /**
     * Build a new [CommandPacket].
     * @param commandDescription the command type's description.
     * @param payload the data payload's command.
     */
    constructor(commandDescription: AsusCommand, payload: ByteArray) : super(commandDescription, payload)
}
