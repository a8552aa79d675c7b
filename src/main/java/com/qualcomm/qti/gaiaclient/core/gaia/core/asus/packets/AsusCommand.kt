package com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets

import com.qualcomm.qti.gaiaclient.core.data.plugin.AsusPacketType

/**
 * Class used to translate the command and type of an [AsusPacket] in one 16 bits integer.
 */
class AsusCommand
/**
 * Create a new AsusCommand with known [feature], [type] and [command]
 * @param feature Feature of command
 * @param type PacketType of command
 * @param command command identifier
 */(
        /**
         * Get the packet feature identifier of [AsusCommand]
         * @return the packet feature identifier
         */
        val feature: Int,
        /**
         * Get the packet type of [AsusCommand]
         * @return the packet type
         */
        val type: AsusPacketType,
        /**
         * Get the packet command identifier of `AsusCommand`
         * @return the packet command identifier
         */
        val command: Int) {
    /**
     * Get the command value of [AsusCommand]
     * @return the command value
     */
    val commandValue: Int

    companion object {
        private val COMMAND_BIT_OFFSET = 0

        /**
         * Feature starts above the two type bits, so the 16-bit value leaves seven bits for the
         * feature.
         */
        private val FEATURE_BIT_OFFSET = 9
        private val TYPE_BIT_OFFSET = 7
    }

    init {
        // Layout is feature in bits 9 and up, type in bits 7-8, command in bits 0-6; e.g. feature
        // 3, type value 1, command 5 gives 1536 + 128 + 5 = 1669. Fields are added, not masked, so
        // a command above 127 or a type above 3 spills into the neighbouring field.
        this.commandValue = (feature shl FEATURE_BIT_OFFSET) + (type.value shl TYPE_BIT_OFFSET) + command
    }
}
