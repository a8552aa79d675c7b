/*
 * Converts integers to and from little-endian byte order inside byte arrays, and renders bytes as
 * lowercase two-digit hex text.
 */
package cc.lanlatra.librogtessen.util

import java.nio.ByteBuffer

object ByteHelper {

    fun write4BytesToBuffer(buffer: ByteArray, offset: Int, data: Int) {
        val buf: ByteBuffer = ByteBuffer.allocate(4)
        buf.putInt(data)
        buffer[offset] = buf[3]
        buffer[offset + 1] = buf[2]
        buffer[offset + 2] = buf[1]
        buffer[offset + 3] = buf[0]
    }

    fun write2BytesToBuffer(buffer: ByteArray, offset: Int, data: Short) {
        val buf: ByteBuffer = ByteBuffer.allocate(2)
        buf.putShort(data)
        buffer[offset] = buf[1]
        buffer[offset + 1] = buf[0]
    }

    /**
     * Reversing the whole array before a big-endian read decodes little-endian bytes; with more
     * than four bytes, only the original last four are read.
     */
    fun read4ByteFromBuffer(buffer: ByteArray): Int {
        return ByteBuffer.wrap(buffer.reversedArray()).int
    }

    fun ByteArray.toHex(): String {
        return this.joinToString("") { "%02x".format(it) }
    }

}
