// Stand-in for the R55ES headset and its USB dongle (a device; not rebuilt): answers the GAIA v1
// get/set commands of the headset library from the state it keeps. Over Bluetooth the frames are
// 0xFF, payload length, command value (2 bytes: feature << 9 | type << 7 | command), payload; over
// USB each HID report is report id, feature, command, index, 0, payload. The dongle's firmware update
// comes as RACE packets in HID reports, answered by the earbuds' stand-in (R55ESEarbudsStandIn).
package standin.legacy

import com.teltario.rog.standin.earbuds.R55ESEarbudsStandIn
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.LinkedBlockingQueue

class R55ESHeadsetStandIn {
    var ancMode = 0
    var ancLevel = 0
    var adaptiveAnc = 0
    var eqSwitch = 1
    val eqGains = ByteArray(10) { 50 }
    var dirac = 0
    var gamingMode = 0
    var proximity = 1
    var language = 1
    var powerSaving = 5
    val battery = byteArrayOf(0, 90, 80, 70) // status, primary, left, right
    val commands = mutableListOf<Pair<Int, Int>>()

    /** The answer payload of one command, or null for a command this headset doesn't know. */
    @Synchronized
    fun answer(feature: Int, command: Int, p: ByteArray): ByteArray? {
        commands.add(feature to command)
        return when (feature) {
            GET -> when (command) {
                0x00 -> byteArrayOf(0x55, 0x52, 0x00, 0x01, 1, 0, 2, 7)
                0x01 -> byteArrayOf(0x11)
                0x02 -> byteArrayOf(1)
                0x07 -> battery.copyOf()
                0x08 -> byteArrayOf(0, 0)
                0x17 -> byteArrayOf(dirac.toByte())
                0x21 -> byteArrayOf(eqSwitch.toByte()) + eqGains
                0x23 -> byteArrayOf(gamingMode.toByte())
                0x25 -> byteArrayOf(ancMode.toByte())
                0x26 -> byteArrayOf(proximity.toByte())
                0x27 -> ByteArray(5)
                0x28 -> byteArrayOf(language.toByte())
                0x2B -> byteArrayOf(ancLevel.toByte())
                0x2C -> byteArrayOf(adaptiveAnc.toByte())
                0x0A, 0x0B -> ByteArray(0)
                else -> null
            }
            SET -> {
                when (command) {
                    0x03 -> eqSwitch = p[0].toInt()
                    0x04 -> p.copyInto(eqGains, 0, 0, minOf(10, p.size))
                    0x05 -> dirac = p[0].toInt()
                    0x06 -> eqGains[p[0].toInt()] = p[1]
                    0x07 -> gamingMode = p[0].toInt()
                    0x08 -> ancMode = p[0].toInt()
                    0x09 -> proximity = p[0].toInt()
                    0x0A -> language = p[0].toInt()
                    0x0C -> ancLevel = p[0].toInt()
                    0x0D -> adaptiveAnc = p[0].toInt()
                    0x37 -> powerSaving = p[0].toInt()
                    0x0B, 0x10, 0x28 -> {}
                    else -> return null
                }
                ByteArray(0)
            }
            else -> ByteArray(0)
        }
    }

    /** Serves GAIA v1 frames of one RFCOMM connection until the phone closes it. */
    fun serveGaia(input: InputStream, output: OutputStream) {
        while (true) {
            if (input.read().also { if (it < 0) return } != 0xFF) continue
            val length = input.read()
            val frame = ByteArray(length + 2)
            var got = 0
            while (got < frame.size) got += input.read(frame, got, frame.size - got).also { if (it < 0) return }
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

    /** One HID output report of the dongle; returns the 64-byte input report that answers it. */
    fun onHidReport(report: ByteArray): ByteArray {
        val feature = report[1].toInt() and 0xFF
        val command = report[2].toInt() and 0xFF
        val answer = answer(feature, command, report.copyOfRange(5, report.size)) ?: ByteArray(0)
        return (byteArrayOf(report[0], report[1], report[2], report[3], 0) + answer).copyOf(64)
    }

    /** The dongle's RACE end (firmware update): the earbuds' stand-in, fed the RACE bytes of report 6, its answers queued whole. */
    private val raceIn = LinkedBlockingQueue<Int>()
    private val raceOut = LinkedBlockingQueue<ByteArray>()
    private val race by lazy {
        val input = object : InputStream() {
            override fun read() = raceIn.take()
            override fun available() = raceIn.size
        }
        val output = object : OutputStream() {
            override fun write(b: Int) = write(byteArrayOf(b.toByte()))
            override fun write(b: ByteArray, off: Int, len: Int) { raceOut.put(b.copyOfRange(off, off + len)) }
        }
        fun boot(earbuds: R55ESEarbudsStandIn): R55ESEarbudsStandIn = earbuds.apply {
            setHasPartner(false)
            setOnReboot { boot(R55ESEarbudsStandIn(this, input, output)) }
            start()
        }
        boot(R55ESEarbudsStandIn(input, output, "AB1568"))
    }

    /** A RACE output report (id 6: id, chunk length, agent, chunk): its bytes go to the RACE end. */
    fun onRaceReport(report: ByteArray) {
        race
        for (i in 3 until 3 + (report[1].toInt() and 0xFF)) raceIn.put(report[i].toInt() and 0xFF)
    }

    /** The input report 7 the phone reads: the next RACE answer, or nothing yet. */
    fun raceAnswer(): ByteArray = raceOut.poll() ?: ByteArray(0)

    companion object {
        const val GET = 0x12
        const val SET = 0x41
    }
}
