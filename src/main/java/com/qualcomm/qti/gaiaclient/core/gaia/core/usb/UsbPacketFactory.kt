/*
 * Builds UsbPackets, either parsed from received bytes or made from their fields for sending.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.usb

object UsbPacketFactory {

    private const val PAYLOAD_OFFSET = 0x04

    /**
     * The source must hold at least 4 bytes: the first three are read as unsigned feature, command
     * and index, the fourth is skipped, and the rest is the payload.
     */
    fun buildPacket(source: ByteArray) : UsbPacket {
        val feature = (source[0].toInt() and 0xFF)
        val command = (source[1].toInt() and 0xFF)
        val index = (source[2].toInt() and 0xFF)
        val usbCommand = UsbCommand(feature, command, index)
        val data = ByteArray(source.size - PAYLOAD_OFFSET)
        System.arraycopy(source, PAYLOAD_OFFSET, data, 0, data.size)
        return UsbPacket(usbCommand, data)
    }

    fun buildCommandPacket(feature: Int, command: Int, index: Int = 0,
                           data: ByteArray = byteArrayOf()) =
            UsbPacket(feature, command, index, data)

}
