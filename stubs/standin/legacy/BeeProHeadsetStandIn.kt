// Stand-in for an R55 / R55 white headset (a device; not rebuilt): answers the BBPro SPP packets of
// com.realsil.sdk.bbpro.BeeProManager from the state it keeps. Packet: 0xAA, length (2 bytes LE,
// opcode and parameters), opcode (2 bytes LE), parameters, checksum (two's complement of the sum).
package standin.legacy

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

class BeeProHeadsetStandIn {
    var leftConnected = true
    var rightConnected = true
    var leftBattery = 80
    var rightBattery = 70
    var gamingMode = 0
    var language = 1
    val eqCentiDb = IntArray(10)
    val version = intArrayOf(1, 0, 2, 7)
    val image = ByteArrayOutputStream()
    private var imageSize = 0

    /** Serves one connection until the phone closes it. */
    fun serve(input: InputStream, output: OutputStream) {
        while (true) {
            if (input.read().also { if (it < 0) return } != 0xAA) continue
            val length = input.read() or (input.read() shl 8)
            val body = ByteArray(length)
            var got = 0
            while (got < length) got += input.read(body, got, length - got).also { if (it < 0) return }
            input.read()
            val opcode = (body[0].toInt() and 0xFF) or ((body[1].toInt() and 0xFF) shl 8)
            val params = body.copyOfRange(2, length)
            output.write(handle(opcode, params))
            output.flush()
        }
    }

    private fun handle(opcode: Int, p: ByteArray): ByteArray {
        var status = 0
        val answer: ByteArray? = when (opcode) {
            0x000F -> if (p[0].toInt() == 0) byteArrayOf(0, if (leftConnected && rightConnected) 1 else 0) else null
            0x0010 -> byteArrayOf(if (leftConnected) 1 else 0, leftBattery.toByte(), if (rightConnected) 1 else 0, rightBattery.toByte())
            0x0011 -> byteArrayOf(gamingMode.toByte())
            0x0004 -> { if (p[0] == 0x80.toByte()) gamingMode = 1 - gamingMode; null }
            0x0012 -> { for (i in 0 until 10) eqCentiDb[i] = ((p[i * 2].toInt() and 0xFF) or (p[i * 2 + 1].toInt() shl 8)); null }
            0x0013 -> ByteArray(20) { i -> (eqCentiDb[i / 2] shr (8 * (i % 2))).toByte() }
            0x0014 -> byteArrayOf(language.toByte())
            0x0015 -> { if (p[0] in 1..2) language = p[0].toInt() else status = 1; null }
            0x0016 -> ByteArray(4) { version[it].toByte() }
            0x0020 -> { image.reset(); imageSize = (p[0].toInt() and 0xFF) or ((p[1].toInt() and 0xFF) shl 8) or ((p[2].toInt() and 0xFF) shl 16); null }
            0x0021 -> { image.write(p); null }
            0x0022 -> { if (image.size() == imageSize) version[3]++ else status = 1; null }
            else -> { status = 2; null }
        }
        val out = ByteArrayOutputStream()
        out.write(packet(0x0000, byteArrayOf(opcode.toByte(), (opcode shr 8).toByte(), status.toByte())))
        answer?.let { out.write(packet(opcode, it)) }
        return out.toByteArray()
    }

    private fun packet(opcode: Int, params: ByteArray): ByteArray {
        val length = params.size + 2
        val bytes = byteArrayOf(0xAA.toByte(), length.toByte(), (length shr 8).toByte(), opcode.toByte(), (opcode shr 8).toByte()) + params
        return bytes + (-bytes.sumOf { it.toInt() and 0xFF }).toByte()
    }
}
