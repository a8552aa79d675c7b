/*
 * A GAIA packet built from a UsbCommand and a payload, with a 4-byte header ahead of the payload
 * when the packet is written out.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.usb

import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket

import java.util.Objects

open class UsbPacket(commandDescription: UsbCommand,
                     data: ByteArray
) : GaiaPacket() {

    constructor(feature: Int, command: Int, index: Int = 0, data: ByteArray = byteArrayOf()) :
            this(UsbCommand(feature, command, index), data)

    override val payload: ByteArray = data

    /**
     * Only feature and command are hashed, so packets that differ only in index share a key.
     */
    override val key: Int = Objects.hash(commandDescription.feature, commandDescription.command)

    override val feature: Int = commandDescription.feature

    override val command: Int = commandDescription.command

    override val commandValue: Int = commandDescription.commandValue

    override var timeoutCount: Int = 0

    val index = commandDescription.index

    /**
     * For example, feature 1, command 2, index 3 and payload {9} give {1, 2, 3, 0, 9}.
     */
    override val bytes: ByteArray get() {
        // Feature, command and index are cut to their low byte, and the last header byte is always
        // zero.
        val header = byteArrayOf(feature.toByte(), command.toByte(), index.toByte(), 0x00)

        val bytes = ByteArray(header.size + payload.size)
        System.arraycopy(header, 0, bytes, 0, header.size)
        System.arraycopy(payload, 0, bytes, header.size, payload.size)

        return bytes
    }
}
