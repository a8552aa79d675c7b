package com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets

/**
 * Create a new [AsusPacket] with a packet type to [AsusPacketType.NOTIFICATION]
 * @param commandDescription the command type's description.
 * @param payload the data payload's command.
 */
class NotificationPacket(commandDescription: AsusCommand,
                         payload: ByteArray) : AsusPacket(commandDescription, payload)
