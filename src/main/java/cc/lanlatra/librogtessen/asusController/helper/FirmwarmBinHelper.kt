/*
 * Reads a firmware image header holding three 12-byte records, one each for the left, right and pd
 * MCU. Each record stores a start address, end address and checksum as big-endian 32-bit values at
 * offsets 0, 16 and 32. parseBin must run before the size getters, which otherwise see zeros and
 * return 1.
 */
package cc.lanlatra.librogtessen.asusController.helper

import java.io.ByteArrayOutputStream
import java.io.InputStream

class FirmwarmBinHelper {
    var leftMcuStartAddress = 0u
    var leftMcuEndAddress = 0u
    var leftMcuChecksum = 0u

    var rightMcuStartAddress = 0u
    var rightMcuEndAddress = 0u
    var rightMcuChecksum = 0u

    private var pdMcuStartAddress = 0u
    private var pdMcuEndAddress = 0u
    private var pdMcuChecksum = 0u


    /**
     * The whole stream is buffered first. Fewer than 44 bytes makes byteArrayToUInt throw an index
     * error.
     */
    fun parseBin(inS: InputStream) {
        val byteArray = inputStreamToByteArray(inS)

        this.leftMcuStartAddress = byteArrayToUInt(byteArray, 0)
        this.leftMcuEndAddress = byteArrayToUInt(byteArray, 4)
        this.leftMcuChecksum = byteArrayToUInt(byteArray, 8)

        this.rightMcuStartAddress = byteArrayToUInt(byteArray, 16)
        this.rightMcuEndAddress = byteArrayToUInt(byteArray, 20)
        this.rightMcuChecksum = byteArrayToUInt(byteArray, 24)

        this.pdMcuStartAddress = byteArrayToUInt(byteArray, 32)
        this.pdMcuEndAddress = byteArrayToUInt(byteArray, 36)
        this.pdMcuChecksum = byteArrayToUInt(byteArray, 40)
    }

    private fun inputStreamToByteArray(input: InputStream): ByteArray {
        // An empty buffer would make read() return 0 forever
        val buffer = ByteArray(input.available().takeIf { it > 0 } ?: DEFAULT_BUFFER_SIZE)
        val byteArrayOutputStream = ByteArrayOutputStream()
        var bytesRead: Int
        while (input.read(buffer).also { bytesRead = it } != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead)
        }
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * Big-endian read of four bytes: 12 34 56 78 gives 0x12345678. toUByte keeps a byte such as
     * 0xFF from becoming negative.
     */
    private fun byteArrayToUInt(byteArray: ByteArray, start: Int): UInt {
        return ((byteArray[start].toUByte().toUInt() shl 24) +
                (byteArray[start + 1].toUByte().toUInt() shl 16) +
                (byteArray[start + 2].toUByte().toUInt() shl 8) +
                byteArray[start + 3].toUByte().toUInt())
    }

    /**
     * The end address is inclusive: a start of 0x1000 and an end of 0x1FFF give 0x1000. If end is
     * below start, the unsigned subtraction wraps to a huge value.
     */
    fun getLeftMcuSize(): UInt {
        return (this.leftMcuEndAddress - this.leftMcuStartAddress + 1u)
    }

    fun getRightMcuSize(): UInt {
        return (this.rightMcuEndAddress - this.rightMcuStartAddress + 1u)
    }
}
