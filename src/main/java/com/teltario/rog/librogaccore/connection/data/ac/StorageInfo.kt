/*
 * Collects disk, memory and fan-acoustic readings into a map keyed by Type, from either an XML
 * fragment or a StorageInfo packet. Disk and memory are stored as the free amount (max minus used)
 * against the total, fan acoustic as a plain integer, and isFanAcoustic is set from the fan value.
 * Both update methods return the same instance, so a caller can create and fill one in a single
 * expression. Entries missing from the input keep whatever the map held before.
 */
package com.teltario.rog.librogaccore.connection.data.ac

import android.util.Xml
import com.teltario.rog.librogaccore.connection.cmds.type.ROGCommPacket
import com.teltario.rog.librogaccore.ui.remote.data.SystemInfoObject
import com.teltario.rog.librogaccore.util.Converter
import com.teltario.rog.libroglogger.RLog
import java.io.IOException
import java.io.StringReader
import kotlin.math.roundToInt
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class StorageInfo {

    /**
     * titleRes and unitRes are string resource ids, and Disk and Memory share the same unit
     * resource.
     */
    enum class Type(val `val`: Int, val titleRes: Int, val unitRes: Int) {
        Disk(0, com.teltario.rog.librogaccore.R.string.hdd, com.teltario.rog.librogaccore.R.string.gb),
        Memory(1, com.teltario.rog.librogaccore.R.string.ram, com.teltario.rog.librogaccore.R.string.gb),
        FanAcoustic(2, com.teltario.rog.librogaccore.R.string.fan_acoustic, com.teltario.rog.librogaccore.R.string.dba)
    }

    val list: MutableMap<Type, SystemInfoObject<*>> = mutableMapOf()
    var isFanAcoustic: Boolean = false

    fun update(input: String): StorageInfo {
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(StringReader(input))

        try {
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    val tag = parser.name

                    // Matches the tag by prefix; the free value is ValueMax minus Value, so Value
                    // 120.5 and ValueMax 476.5 give 356.0 before floatFormatter is applied with 1.
                    if (tag.startsWith("DiskSize")) {
                        val value = Converter.toFloat(parser.getAttributeValue(null, "Value"))
                        val maxValue = Converter.toFloat(parser.getAttributeValue(null, "ValueMax"))
                        val freeValue = Converter.floatFormatter(maxValue - value, 1)
                        val totalValue = Converter.floatFormatter(maxValue, 1)

                        list[Type.Disk] = SystemInfoObject.FloatType(
                                value = freeValue,
                                maxValue = totalValue,
                                showMaxValue = true
                        )
                    }

                    // Uses the same free-versus-total derivation as the disk block, stored under
                    // Memory.
                    if (tag.startsWith("MemorySize")) {
                        val value = Converter.toFloat(parser.getAttributeValue(null, "Value"))
                        val maxValue = Converter.toFloat(parser.getAttributeValue(null, "ValueMax"))
                        val freeValue = Converter.floatFormatter(maxValue - value, 1)
                        val totalValue = Converter.floatFormatter(maxValue, 1)

                        list[Type.Memory] = SystemInfoObject.FloatType(
                                value = freeValue,
                                maxValue = totalValue,
                                showMaxValue = true
                        )
                    }

                    if (tag.startsWith("FanAcoustic")) {
                        val value = Converter.toInt(parser.getAttributeValue(null, "Value"))
                        val maxValue = Converter.toInt(parser.getAttributeValue(null, "ValueMax"))

                        // Fan acoustic is not a current/total pair, so showMaxValue is false.
                        list[Type.FanAcoustic] = SystemInfoObject.IntType(
                                value = value,
                                maxValue = maxValue,
                                showMaxValue = false
                        )

                        // Re-reads Value as a float and rounds it, so only a value that rounds to
                        // -1, such as "-1" or "-0.7", sets the flag; any other reading clears it.
                        isFanAcoustic = Converter.toFloat(parser.getAttributeValue(null, "Value")).roundToInt() == -1
                    }
                }

                // Advancing at the end of every pass lets the loop stop on END_DOCUMENT; a parse
                // error ends the loop early, leaving the map with the entries read so far.
                parser.next()
            }
        } catch (e: IOException) {
            RLog.e(e.toString())
        } catch (e: XmlPullParserException) {
            RLog.e(e.toString())
        }

        return this
    }

    fun update(packet: ROGCommPacket.StorageInfo): StorageInfo {

        // Both strings must be non-empty; otherwise the Disk entry from a previous update is left
        // as it was.
        if (packet.diskSize.isNotEmpty() && packet.diskSizeMax.isNotEmpty()) {
            val value = Converter.toFloat(packet.diskSize)
            val maxValue = Converter.toFloat(packet.diskSizeMax)
            val freeValue = Converter.floatFormatter(maxValue - value, 1)
            val totalValue = Converter.floatFormatter(maxValue, 1)

            list[Type.Disk] = SystemInfoObject.FloatType(
                    value = freeValue,
                    maxValue = totalValue,
                    showMaxValue = true
            )
        }

        if (packet.memory.isNotEmpty() && packet.memoryMax.isNotEmpty()) {
            val value = Converter.toFloat(packet.memory)
            val maxValue = Converter.toFloat(packet.memoryMax)
            val freeValue = Converter.floatFormatter(maxValue - value, 1)
            val totalValue = Converter.floatFormatter(maxValue, 1)

            list[Type.Memory] = SystemInfoObject.FloatType(
                    value = freeValue,
                    maxValue = totalValue,
                    showMaxValue = true
            )
        }

        if (packet.fanAcoustic.isNotEmpty()) {
            val value = Converter.toInt(packet.fanAcoustic)

            // The packet carries no maximum for the fan, so maxValue is fixed at 0.
            list[Type.FanAcoustic] = SystemInfoObject.IntType(
                    value = value,
                    maxValue = 0,
                    showMaxValue = false
            )

            // Uses the same rounding rule as the XML path to decide the flag.
            isFanAcoustic = Converter.toFloat(packet.fanAcoustic).roundToInt() == -1
        }

        return this
    }

    /**
     * Prints each entry as value / maxValue, in map insertion order.
     */
    override fun toString(): String {
        var list = ""
        for ((key, value) in this.list) {
            list += "{$key, ${value.value} / ${value.maxValue}}"
        }

        return "StorageInfo = $list"
    }
}
