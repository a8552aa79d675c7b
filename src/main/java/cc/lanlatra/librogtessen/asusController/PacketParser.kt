/*
 * Wraps one 64-byte little-endian buffer holding a single HID packet, with the report ID at index
 * 0 and the subcommand at index 1. The buffer is written with setHeader and setSubCommand, or
 * filled by queuing it on a UsbRequest. The getters read absolute indexes, so the buffer position
 * does not affect them. toPacketString shows a hex prefix whose length depends on the report ID
 * and subcommand.
 */
package cc.lanlatra.librogtessen.asusController

import android.hardware.usb.UsbRequest
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.FLASH_COMMAND
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.REPORT
import cc.lanlatra.librogtessen.util.ByteHelper
import com.teltario.rog.libroglogger.RLog
import java.nio.ByteBuffer
import java.nio.ByteOrder

class PacketParser() {
    val HEADER_SIZE = 2
    val MAX_PAYLOAD = 64
    val MAX_DATA_SIZE = MAX_PAYLOAD - HEADER_SIZE
    private var mMessageBuffer: ByteBuffer = ByteBuffer.allocate(MAX_PAYLOAD)
        .order(ByteOrder.LITTLE_ENDIAN)

    /**
     * Rewinding returns the position to 0, so the next relative put or queued read starts from the
     * beginning of the buffer.
     */
    fun setHeader(id: Byte, cmd: Byte) {
        mMessageBuffer.apply {
            put(id)
            put(cmd)
            rewind()
        }
    }

    fun setSubCommand(cmd: Byte) {
        mMessageBuffer?.apply {
            put(cmd)
        }
    }

    fun getReportID(): Byte {
        return mMessageBuffer?.get(0) ?: 0
    }

    fun getSubCommand(): Byte {
        return mMessageBuffer?.get(1) ?: 0
    }

    fun getMessageBuffer(): ByteBuffer {
        return mMessageBuffer
    }

    fun readMessage(request: UsbRequest) : Boolean {
        // Attaching the parser as client data lets the code that completes the request find this
        // buffer again; the return value is queue()'s result.
        request.clientData = this
        return request.queue(mMessageBuffer)
    }

    fun readHeader() : ByteArray {
        return byteArrayOf(getReportID(),getSubCommand())
    }

    private fun getDataSize(): Int {
        mMessageBuffer?.rewind()
        val rid = mMessageBuffer?.get(0)
        val subCommand = mMessageBuffer?.get(1)
        if (rid != null) {
            return subCommand?.let { getDataSize(REPORT.byteToEnum(rid), it) }!!
        }
        return 0
    }
    /**
     * Sizes count from index 0, so they include the two header bytes; an unlisted report or
     * command gives 0.
     */
    private fun getDataSize(rid: REPORT, cmd: Byte): Int {
        return when (rid) {
            REPORT.AURA -> 14
            // Bits 0x14 are cleared before the lookup, so for example 0x15 and 0x01 map to the
            // same flash command.
            REPORT.FW_RESPONSE -> when (FLASH_COMMAND.byteToEnum((cmd.toInt() and 0x14.inv()).toByte())) {
                FLASH_COMMAND.WRITE_FLASH -> 3
                    FLASH_COMMAND.READ_FLASH -> 10
                    FLASH_COMMAND.GET_CONFIG -> 64
                    FLASH_COMMAND.SET_RANGE -> 3
                    FLASH_COMMAND.GET_RANGE -> 10
                    FLASH_COMMAND.READ_CHECKSUM -> 7
                    FLASH_COMMAND.GET_FIRMWARE_VERSION -> 64
                else -> 0
            }
            else -> 0
        }
    }

    fun logMessage(length: Int) {
        mMessageBuffer?.asReadOnlyBuffer()?.let { readOnlyBuffer ->
            // a read-only view exposes no backing array, so copy its bytes
            val data = ByteArray(readOnlyBuffer.capacity())
            for (i in data.indices) data[i] = readOnlyBuffer.get(i)
            RLog.v("PacketParse", "Packet Header:" + ByteHelper.run { data.toHex() })
        }
    }

    private fun extractString(bb: ByteBuffer, offset: Int, length: Int): String {
        return ByteArray(length)
            .let { byteArray ->
                for (i in 0 until length) byteArray[i] = bb.get(offset + i)
                ByteHelper.run { byteArray.toHex() }
            }
    }

    fun toPacketString(): String {
        val size = getDataSize()
        val data = extractString(mMessageBuffer, 0, size)
        val str = "Message: "+ REPORT.byteToEnum(getReportID()).name + " data: "+ data
        return if(size==0) "zero length"  else str
    }
}
