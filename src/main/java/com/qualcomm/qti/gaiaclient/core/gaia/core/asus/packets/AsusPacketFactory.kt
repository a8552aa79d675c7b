package com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets

import com.qualcomm.qti.gaiaclient.core.data.plugin.AsusPacketType

/**
 * Build a new [AsusPacket].
 */
object AsusPacketFactory {
    private val PAYLOAD_OFFSET = 2
    private val PAYLOAD_OFFSET_V2 = 4


    /**
     * Build a new [AsusPacket] from a buffer.
     * @param source buffer  to create a GAIA packet.
     * @return the GAIA packet.
     */
    fun buildPacket(source: ByteArray): AsusPacket {
        // Missing header bytes read as 0, so a source shorter than two bytes still parses as
        // feature 0, command 0 instead of throwing.
        val first = byteAt(source, 0)
        val second = byteAt(source, 1)
        // Joins the two header bytes into 16 bits and keeps bits 7-8 as the type; e.g. bytes 0x06
        // 0x85 give 0x0685 >> 7 = 13, and 13 and 3 = 1.
        val type = AsusPacketType.valueOf((((first shl 8) + second shr 7) and 0x0003))
        // Feature is the first byte without its lowest bit, which belongs to the type; command is
        // the low seven bits of the second byte.
        val command = AsusCommand(first shr 1, type,
                second and 0x007F)
        // Clamped to zero so a header-only or short source gives an empty payload rather than a
        // negative array size.
        val payload = ByteArray(maxOf(0, source.size - PAYLOAD_OFFSET))
        if (payload.isNotEmpty()) {
            System.arraycopy(source, PAYLOAD_OFFSET, payload, 0, payload.size)
        }
        // Every packet type maps to its own subclass, so the caller can branch on the returned
        // class instead of on the type field.
        return when (command.type) {
            AsusPacketType.NOTIFICATION -> NotificationPacket(command, payload)
            AsusPacketType.RESPONSE -> ResponsePacket(command, payload)
            AsusPacketType.ERROR -> ErrorPacket(command, payload)
            AsusPacketType.COMMAND -> CommandPacket(command, payload)
        }
    }

    /**
     * Build a new [AsusPacketV2] from a buffer.
     * @param source buffer  to create a GAIA packet.
     * @return the GAIA packet.
     */
    fun buildPacketV2(source: ByteArray): AsusPacketV2 {
        // V2 reads feature and command as whole bytes; header bytes 2 and 3 are skipped and not
        // kept.
        val feature = byteAt(source, 0)
        val command = byteAt(source, 1)
        var payload: ByteArray = ByteArray(0)
        // A source of four bytes or fewer produces an empty payload; missing header bytes read as
        // 0.
        if (source.size - PAYLOAD_OFFSET_V2 > 0) {
            payload = ByteArray(source.size - PAYLOAD_OFFSET_V2)
            System.arraycopy(source, PAYLOAD_OFFSET_V2, payload, 0, payload.size)
        }
        return AsusPacketV2(feature, command, payload)
    }

    /**
     * Create an empty [CommandPacket].
     *
     * @param feature the command feature.
     * @param command the command type.
     * @return an empty [CommandPacket].
     */
    fun buildCommandPacket(feature: Int, command: Int): CommandPacket {
        return CommandPacket(feature, command)
    }

    /**
     * Create a [CommandPacket].
     * @param feature the command feature.
     * @param command the command type.
     * @param data the command data.
     * @return a new [CommandPacket].
     */
    fun buildCommandPacket(feature: Int, command: Int, data: ByteArray): CommandPacket {
        return CommandPacket(feature, command, data)
    }

    /**
     * Create an empty [AsusPacketV2].
     *
     * @param feature the command feature.
     * @param command the command type.
     * @return an empty [AsusPacketV2].
     */
    fun buildCommandPacketV2(feature: Int, command: Int): AsusPacketV2 {
        return AsusPacketV2(feature, command, ByteArray(0))
    }

    /**
     * Create a [AsusPacketV2].
     * @param feature the command feature.
     * @param command the command type.
     * @param data the command data.
     * @return a new [AsusPacketV2].
     */
    fun buildCommandPacketV2(feature: Int, command: Int, data: ByteArray): AsusPacketV2 {
        return AsusPacketV2(feature, command, data)
    }

    /**
     * Returns the byte as 0-255, and 0 when the index is past the end of the source.
     */
    private fun byteAt(source: ByteArray, index: Int): Int {
        return if (index < source.size) source[index].toInt() and 0xFF else 0
    }

}
