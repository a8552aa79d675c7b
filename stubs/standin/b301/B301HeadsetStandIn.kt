// Stand-in for the B301 earbuds (a device; not rebuilt). Over the RFCOMM socket it answers the
// GAIA v1 frames of the B301 page from the state it keeps: 0xFF, payload length, command value
// (2 bytes: feature << 9 | type << 7 | command), payload; a change written is read back. Over the
// serial-port link of a firmware update it answers the update library's frames (see
// com.bluetrum.fota.abota.ABOta) and keeps the image it receives.
package standin.b301

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

class B301HeadsetStandIn {
    var eqSwitch = 1
    val eqGains = ByteArray(10) { 12 }
    var ledSwitch = 1
    var ledEffect = 1
    var gamingMode = 0
    var language = 1
    val power = byteArrayOf(10, 20, 1) // idle minutes, low power threshold, low power prompt
    val battery = byteArrayOf(80, 70, 60) // left, right, case
    val firmware = ByteArrayOutputStream()
    var firmwareSize = 0
    /** Set to make the next firmware block fail with this status. */
    var failFirmwareWith = 0

    /** The answer payload of one GAIA command, or null for a command this headset doesn't know. */
    @Synchronized
    fun answer(feature: Int, command: Int, p: ByteArray): ByteArray? = when (feature) {
        GET -> when (command) {
            0x00 -> byteArrayOf(0, 3, 2, 1, 0, 0, 1, 1) // versions, 4 bytes each, lowest first: earbuds 1.2.3.0, case 1.1.0.0
            0x07 -> battery + power
            0x13 -> byteArrayOf(ledSwitch.toByte())
            0x21 -> byteArrayOf(eqSwitch.toByte()) + eqGains
            0x23 -> byteArrayOf(gamingMode.toByte())
            0x28 -> byteArrayOf(language.toByte())
            0x0A, 0x0B -> ByteArray(0)
            else -> null
        }
        SET -> when (command) {
            0x03 -> { eqSwitch = p[0].toInt(); ByteArray(0) }
            0x04 -> { p.copyInto(eqGains, 0, 0, minOf(10, p.size)); ByteArray(0) }
            0x06 -> { eqGains[p[0].toInt()] = p[1]; ByteArray(0) }
            0x07 -> { gamingMode = p[0].toInt(); ByteArray(0) }
            0x0A -> { language = p[0].toInt(); ByteArray(0) }
            else -> null
        }
        SAVE_DEVICE -> when (command) {
            0x10 -> { ledSwitch = p[0].toInt(); ByteArray(0) }
            0x28 -> { ledEffect = p[0].toInt(); ByteArray(0) }
            0x37 -> { p.copyInto(power, 0, 0, minOf(3, p.size)); ByteArray(0) }
            else -> null
        }
        MULTI_POINT -> if (command == 0x00) ByteArray(0) else null
        else -> null
    }

    /** Serves GAIA v1 frames of one RFCOMM connection until the phone closes it. */
    fun serveGaia(input: InputStream, output: OutputStream) {
        while (true) {
            if (input.read().also { if (it < 0) return } != 0xFF) continue
            val frame = readFully(input, input.read() + 2) ?: return
            val value = ((frame[0].toInt() and 0xFF) shl 8) or (frame[1].toInt() and 0xFF)
            val feature = value shr 9
            val command = value and 0x7F
            val answer = answer(feature, command, frame.copyOfRange(2, frame.size))
            val reply = (feature shl 9) or ((if (answer == null) 3 else 2) shl 7) or command
            val payload = answer ?: ByteArray(0)
            output.write(byteArrayOf(0xFF.toByte(), payload.size.toByte(), (reply shr 8).toByte(), reply.toByte()) + payload)
            output.flush()
        }
    }

    /** Serves the frames of one firmware update until the phone closes the link. */
    fun serveFirmwareUpdate(input: InputStream, output: OutputStream) {
        while (true) {
            val header = readFully(input, 3) ?: return
            val command = header[0].toInt() and 0xFF
            val payload = readFully(input, ((header[1].toInt() and 0xFF) shl 8) or (header[2].toInt() and 0xFF)) ?: return
            val answer: ByteArray = synchronized(this) {
                when (command) {
                    0x01 -> byteArrayOf(0x12, 0x34, 1, 1, 1)
                    0x02 -> { firmware.reset(); firmwareSize = int32(payload, 0); byteArrayOf(0) }
                    0x03 -> if (failFirmwareWith != 0) byteArrayOf(failFirmwareWith.toByte()) else {
                        firmware.write(payload, 4, payload.size - 4); byteArrayOf(0)
                    }
                    0x04 -> byteArrayOf(if (firmware.size() == firmwareSize) 0 else 1)
                    else -> byteArrayOf(0xFF.toByte())
                }
            }
            output.write(byteArrayOf((command or 0x80).toByte(), 0, answer.size.toByte()) + answer)
            output.flush()
        }
    }

    private fun readFully(input: InputStream, size: Int): ByteArray? {
        if (size < 0) return null
        val bytes = ByteArray(size)
        var got = 0
        while (got < size) got += input.read(bytes, got, size - got).also { if (it < 0) return null }
        return bytes
    }

    private fun int32(bytes: ByteArray, at: Int) = (0..3).fold(0) { v, i -> (v shl 8) or (bytes[at + i].toInt() and 0xFF) }

    companion object {
        const val GET = 0x12
        const val SET = 0x41
        const val SAVE_DEVICE = 0x51
        const val MULTI_POINT = 0x71
    }
}
