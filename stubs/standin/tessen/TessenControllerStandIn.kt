// Stand-in for the ROG TESSEN USB controller (a device, not rebuilt): it answers the HID
// SET_REPORT frames the app sends and queues the 64-byte interrupt reports the app reads.
// Settings are kept and read back as set; GET_CONFIG gives the chips' versions; flash writes
// must fall inside the range set before them and are stored per chip. Test shadows of
// UsbDeviceConnection / UsbRequest carry the frames to and from it.
package standin.tessen

import java.util.concurrent.LinkedBlockingQueue

class TessenControllerStandIn {
    companion object {
        const val VENDOR_ID = 0x0B05
        const val APP_PID = 0x1AE4
        const val BOOT_PID = 0xFF48
        private val NONE = ByteArray(0)
    }

    /** Product id the controller shows on the bus: application or bootloader. */
    var productId = APP_PID
        private set
    var plugged = true
        private set
    /** Called when the controller re-enumerates with another product id. */
    var onReenumerate: ((Int) -> Unit)? = null

    private val reports = LinkedBlockingQueue<ByteArray>()
    // Report id of a write frame -> command byte of its answer.
    private val answers = mapOf(0x12 to 0x80, 0x32 to 0x81, 0x22 to 0x84, 0x40 to 0x87, 0x30 to 0x83,
        0x24 to 0x82, 0x21 to 0x89, 0x01 to 0xf0)
    val settings = HashMap<Int, Int>().apply { putAll(defaults()) }
    val colors = ByteArray(12) { if (it % 3 == 0) 0xff.toByte() else 0 }
    val keyMap = IntArray(21) { it }
    // Version bytes, BCD, last byte the major part: right v18.0.0.0, left v1.3.0.0, PD v24.0.0.0.
    val versions = mapOf(0x00 to byteArrayOf(0, 0, 0, 0x18), 0x10 to byteArrayOf(0, 0, 0x03, 0x01), 0x14 to byteArrayOf(0, 0, 0, 0x24))
    val flash = HashMap<Int, ByteArray>()
    private val ranges = HashMap<Int, IntRange>()
    val sent = ArrayList<ByteArray>()

    private fun defaults() = mapOf(0x12 to 0x01, 0x32 to 0x00, 0x22 to 0x19, 0x40 to 0, 0x24 to 0x01, 0x21 to 1, 0x01 to 0)

    private fun report(vararg head: Int, body: ByteArray = NONE): ByteArray {
        val r = ByteArray(64)
        head.forEachIndexed { i, b -> r[i] = b.toByte() }
        body.copyInto(r, head.size)
        return r
    }

    private fun u32(f: ByteArray, at: Int) = (0..3).sumOf { (f[at + it].toInt() and 0xff) shl (8 * it) }

    /** One SET_REPORT control transfer; returns the bytes taken, or -1 once unplugged. */
    @Synchronized
    fun setReport(frame: ByteArray): Int {
        if (!plugged) return -1
        sent.add(frame.copyOf())
        val id = frame[0].toInt() and 0xff
        val b2 = frame[2].toInt() and 0xff
        val value = frame[3].toInt() and 0xff
        when {
            id == 0xE8 -> flashCommand(frame)
            id == 0x11 && frame[1].toInt() == 0 -> frame.copyInto(colors, 0, 2, 14)
            id == 0x11 -> reports.put(report(0x80, 0xc1, 0, body = colors))
            id == 0x82 -> {}
            id == 0x14 -> reset(b2)
            id == 0x30 && b2 and 0x80 != 0 -> reports.put(report(0x80, 0x83, b2 and 0x7f, keyMap[b2 and 0x1f]))
            id == 0x30 -> keyMap[b2 and 0x1f] = value
            id == 0x24 && b2 == 0xC0 -> reports.put(report(0x80, 0x82, 0xC0, settings.getValue(id)))
            id in answers && b2 and 0x80 != 0 -> reports.put(report(0x80, answers.getValue(id), b2, settings.getValue(id)))
            id in answers -> settings[id] = value
        }
        return frame.size
    }

    private fun reset(mode: Int) {
        if (mode != 2) keyMap.indices.forEach { keyMap[it] = it }
        if (mode != 1) {
            settings.putAll(defaults())
            colors.indices.forEach { colors[it] = if (it % 3 == 0) 0xff.toByte() else 0 }
        }
    }

    private fun flashCommand(f: ByteArray) {
        val cmd = f[1].toInt() and 0xff
        val mcu = cmd and 0x14
        fun answer(code: Int) = reports.put(report(0xE9, cmd, code))
        when (cmd and 0x14.inv()) {
            0xE0 -> reports.put(report(0xE9, cmd, 0, 0, 0, 0, 0, body = versions.getValue(mcu)))
            0x61 -> {
                ranges[mcu] = u32(f, 2) until u32(f, 2) + u32(f, 6)
                flash[mcu] = ByteArray(0)
                answer(0)
            }
            0x62 -> {
                val address = u32(f, 2)
                val length = (f[6].toInt() and 0xff) or ((f[7].toInt() and 0xff) shl 8)
                val range = ranges[mcu]
                val stored = flash[mcu] ?: ByteArray(0)
                // Writes must follow each other from the start of the range set before them.
                if (range == null || address != range.first + stored.size || address + length - 1 > range.last) {
                    answer(0x43)
                } else {
                    flash[mcu] = stored + f.copyOfRange(8, 8 + length)
                    answer(0)
                }
            }
            0x68 -> if (mcu == 0) reenumerate(if (u32(f, 2) == 0) BOOT_PID else APP_PID)
        }
    }

    private fun reenumerate(pid: Int) {
        if (pid == productId) return
        productId = pid
        reports.put(NONE) // the old connection's pending read ends
        onReenumerate?.invoke(pid)
    }

    /** The next 64-byte interrupt report; blocks until one is queued, null once unplugged. */
    fun nextReport(): ByteArray? {
        val r = reports.take()
        return if (r === NONE) null else r
    }

    /** A press of the ROG key: the report its feature switch sends, naming the feature set. */
    fun pressRogKey() = reports.put(report(0x80, 0x82, 0x80 + settings.getValue(0x24), 0x02))

    fun unplug() {
        plugged = false
        reports.put(NONE)
    }
}
