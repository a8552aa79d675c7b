/*
 * Keeps the latest GPU readings in a map keyed by Type, filled either by parsing an XML string or
 * by copying fields from a ROGCommPacket.GPUInfo. Both update paths write into the same map and
 * share the isPowerSaving and isUMAModel flags, which persist between calls. Entries are only
 * added or replaced, never removed, so a reading missing from a later update keeps its earlier
 * value. The two paths build different value types for some readings, and toString flattens the
 * map into one line for logging.
 */
package com.teltario.rog.librogaccore.connection.data.ac

import android.util.Xml
import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.connection.cmds.type.ROGCommPacket
import com.teltario.rog.librogaccore.ui.remote.data.SystemInfoObject
import com.teltario.rog.librogaccore.ui.remote.data.SystemInfoObject.FloatType
import com.teltario.rog.librogaccore.ui.remote.data.SystemInfoObject.IntType
import com.teltario.rog.librogaccore.util.Converter
import com.teltario.rog.libroglogger.RLog
import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class GpuInfo {
    /**
     * Latest reading per Type, in insertion order; each update overwrites the entry for a matched
     * Type, and no code here clears it.
     */
    val list: MutableMap<Type, SystemInfoObject<*>> = mutableMapOf()
    private var isPowerSaving = false
    private var isUMAModel = false

    /**
     * The numeric codes do not follow declaration order: FanSpeed is 5 and Voltage is 4, so
     * ordinal and `val` differ for those two. titleRes and unitRes are string resource ids.
     */
    enum class Type(val `val`: Int, val titleRes: Int, val unitRes: Int) {
        ProcessorFrequency(0, R.string.frequency, R.string.mhz),
        Usage(1, R.string.usage, R.string.percentage),
        MemoryFrequency(2, R.string.memoryFrequency, R.string.mhz),
        Temperature(3, R.string.temperature, R.string.temperature_sign),
        FanSpeed(5, R.string.fan_speed, R.string.rpm),
        Voltage(4, R.string.voltage, R.string.mv),
        TGP(6, R.string.tgp, R.string.watt);
    }

    /**
     * Walks every pull-parser event and, on each start tag, checks the tag name against each
     * reading prefix in turn. It returns this through apply, so calls can be chained.
     */
    fun update(input: String) = apply {
        val xmlParser = Xml.newPullParser()
        xmlParser.setInput(StringReader(input))
        try {
            while (xmlParser.eventType != XmlPullParser.END_DOCUMENT) {
                if (xmlParser.eventType == XmlPullParser.START_TAG) {
                    // A prefix match, so any tag whose name begins with "GpuInfo" also sets the
                    // flags.
                    if (xmlParser.name.startsWith("GpuInfo")) {
                        // The check searches the whole input text, not this tag. If the word
                        // appears elsewhere but not on this tag, getAttributeValue gives null and
                        // the flag becomes false. If the word is absent from the input, the flag
                        // keeps its previous value.
                        if (input.contains("GPUState")) {
                            isPowerSaving = xmlParser.getAttributeValue(null, "GPUState") == "0"
                        }
                        if (input.contains("UMASku")) {
                            isUMAModel = xmlParser.getAttributeValue(null, "UMASku") == "1"
                        }
                    }

                    if (xmlParser.name.startsWith("ProcessorFrequency")) {
                        val base = Converter.toInt(xmlParser.getAttributeValue(null, "BaseFrequency"))
                        val boost = Converter.toInt(xmlParser.getAttributeValue(null, "ROGBoostFrequency"))
                        val oc = Converter.toInt(xmlParser.getAttributeValue(null, "OCFrequency"))
                        // Overclocking data is attached only when all three clocks are positive.
                        // For example, base 1500, boost 1800 and oc 0 gives null.
                        val overClockinConfig: OverClockingConfig? = if (base > 0 && boost > 0 && oc > 0) {
                            OverClockingConfig(base, boost, oc)
                        } else {
                            null
                        }
                        val currentFreq = Converter.toInt(xmlParser.getAttributeValue(null, "Value"))
                        val maxFreq = Converter.toInt(xmlParser.getAttributeValue(null, "ValueMax"))
                        val unit = xmlParser.getAttributeValue(null, "Unit")
                        // A zero current frequency is passed through the isPowerSaving argument,
                        // marking the reading as a warning.
                        val isWarn = (currentFreq == 0)
                        // The XML path has no track data, so reserved is passed as null here.
                        val para: SystemInfoObject<Int> = IntType(currentFreq, maxFreq, unit, null, showMaxValue = false, isPowerSaving = isWarn, ocObject = overClockinConfig)
                        list[Type.ProcessorFrequency] = para
                    }

                    if (xmlParser.name.startsWith("MemoryFrequency")) {
                        val currentFreq = Converter.toInt(xmlParser.getAttributeValue(null, "Value"))
                        val maxFreq = Converter.toInt(xmlParser.getAttributeValue(null, "ValueMax"))
                        val unit = xmlParser.getAttributeValue(null, "Unit")
                        val isWarn = (currentFreq == 0)
                        val para: SystemInfoObject<Int> = IntType(currentFreq, maxFreq, unit, null, showMaxValue = false, isPowerSaving = isWarn)
                        list[Type.MemoryFrequency] = para
                    }

                    if (xmlParser.name.startsWith("Temperature")) {
                        val temp = Converter.toInt(xmlParser.getAttributeValue(null, "Value"))
                        val maxTemp = Converter.toInt(xmlParser.getAttributeValue(null, "ValueMax"))
                        // Temperature in this path is an IntType with only value and max: no unit
                        // or display flags are passed.
                        val para: SystemInfoObject<Int> = IntType(temp, maxTemp)
                        list[Type.Temperature] = para
                    }

                    if (xmlParser.name.startsWith("Voltage")) {
                        // isUMAModel is read as it stands when this tag is met. It is only current
                        // if the GpuInfo tag came first, or an earlier call set it. On UMA models,
                        // a Voltage entry stored earlier stays in the map.
                        if (!isUMAModel) {
                            val voltage = Converter.toFloat(xmlParser.getAttributeValue(null, "Value"))
                            val maxVoltage = Converter.toFloat(xmlParser.getAttributeValue(null, "ValueMax"))
                            val isWarn = (voltage == 0f)
                            val para: SystemInfoObject<Float> = FloatType(voltage, maxVoltage, showMaxValue = false, isPowerSaving = isWarn)
                            list[Type.Voltage] = para
                        }
                    }

                    if (xmlParser.name.startsWith("Usage")) {
                        val usage = Converter.toInt(xmlParser.getAttributeValue(null, "Value"))
                        val maxUsage = Converter.toInt(xmlParser.getAttributeValue(null, "ValueMax"))
                        val isWarn = (usage == 0)
                        val para: SystemInfoObject<Int> = IntType(usage, maxUsage, showMaxValue = false, isPowerSaving = isWarn)
                        list[Type.Usage] = para
                    }

                    if (xmlParser.name.startsWith("FanSpeed")) {
                        // Same rule as Voltage: FanSpeed is skipped on UMA models, but any old
                        // entry is left in place.
                        if (!isUMAModel) {
                            val speed = Converter.toInt(xmlParser.getAttributeValue(null, "Value"))
                            val maxSpeed = Converter.toInt(xmlParser.getAttributeValue(null, "ValueMax"))
                            val para: SystemInfoObject<Int> = IntType(speed, maxSpeed, showMaxValue = false)
                            list[Type.FanSpeed] = para
                        }
                    }

                    if (xmlParser.name.startsWith("TGP")) {
                        val tpg = Converter.toInt(xmlParser.getAttributeValue(null, "Value"))
                        val maxTPG = Converter.toInt(xmlParser.getAttributeValue(null, "ValueMax"))
                        val para: SystemInfoObject<Int> = IntType(tpg, maxTPG, showMaxValue = false)
                        list[Type.TGP] = para
                    }
                }
                // Advances to the next event. The loop ends when END_DOCUMENT is reached.
                xmlParser.next()
            }
        } catch (e: IOException) {
            RLog.e(e.toString())
        } catch (e: XmlPullParserException) {
            RLog.e(e.toString())
        }
    }

    /**
     * Copies readings from an already parsed packet. Each flag is overwritten only when its packet
     * string is non-empty, so an empty string keeps the previous flag.
     */
    fun update(packet: ROGCommPacket.GPUInfo) = apply {
        if (packet.state.isNotEmpty()) {
            isPowerSaving = packet.state == "0"
        }
        if (packet.isUMASku.isNotEmpty()) {
            isUMAModel = packet.isUMASku == "1"
        }
        // Each block runs only when the packet has that Type. The `as` casts throw
        // ClassCastException if the stored value has a different type. This path expects Int for
        // frequency and usage, and Float for temperature, voltage, fan speed and TGP.
        packet.infos[Type.ProcessorFrequency]?.let { _ ->
            val base = Converter.toInt(packet.baseClock)
            val boost = Converter.toInt(packet.boostClock)
            val oc = Converter.toInt(packet.ocClock)
            val overClockinConfig: OverClockingConfig? = if (base > 0 && boost > 0 && oc > 0) {
                OverClockingConfig(base, boost, oc)
            } else {
                null
            }
            val currentFreq = packet.infos[Type.ProcessorFrequency]!!.value as Int
            val maxFreq = packet.infos[Type.ProcessorFrequency]!!.maxValue as Int
            val unit = packet.infos[Type.ProcessorFrequency]!!.unit
            val track = packet.infos[Type.ProcessorFrequency]!!.reserved
            // Current frequency 0 marks the entry as a warning, the same as in the XML path.
            val isWarn = (packet.infos[Type.ProcessorFrequency]!!.value == 0)
            val para: SystemInfoObject<Int> =
                IntType(currentFreq, maxFreq, unit, track, showMaxValue = false, isPowerSaving = isWarn, ocObject = overClockinConfig)
            list[Type.ProcessorFrequency] = para
        }

        packet.infos[Type.MemoryFrequency]?.let {
            val currentFreq = packet.infos[Type.MemoryFrequency]!!.value as Int
            // The max is fixed at 8800 whatever the packet holds, and the warning flag is always
            // false for memory frequency in this path.
            val maxFreq = 8800
            val unit = packet.infos[Type.MemoryFrequency]!!.unit
            val track = packet.infos[Type.MemoryFrequency]!!.reserved
            val para: SystemInfoObject<Int> = IntType(currentFreq, maxFreq, unit, track, showMaxValue = false, isPowerSaving = false)
            list[Type.MemoryFrequency] = para
        }

        packet.infos[Type.Temperature]?.let {
            // Temperature becomes a FloatType here but an IntType in the XML path. Readers of the
            // map must accept either, depending on which update ran last.
            val temp = packet.infos[Type.Temperature]!!.value as Float
            val maxTemp = packet.infos[Type.Temperature]!!.maxValue as Float
            val unit = packet.infos[Type.Temperature]!!.unit
            val track = packet.infos[Type.Temperature]!!.reserved
            val para: SystemInfoObject<Float> = FloatType(temp, maxTemp, unit, track)
            list[Type.Temperature] = para
        }

        packet.infos[Type.Voltage]?.let {
            val voltage = packet.infos[Type.Voltage]!!.value as Float
            val maxVoltage = packet.infos[Type.Voltage]!!.maxValue as Float
            val unit = packet.infos[Type.Voltage]!!.unit
            val track = packet.infos[Type.Voltage]!!.reserved
            // Voltage 0f flags a warning. Unlike the XML path, this runs whether or not isUMAModel
            // is set.
            val isWarn = (packet.infos[Type.Voltage]!!.value == 0f)
            val para: SystemInfoObject<Float> = FloatType(voltage, maxVoltage, unit, track, showMaxValue = false, isPowerSaving = isWarn)
            list[Type.Voltage] = para
        }

        packet.infos[Type.Usage]?.let {
            val usage = packet.infos[Type.Usage]!!.value as Int
            val maxUsage = packet.infos[Type.Usage]!!.maxValue as Int
            val unit = packet.infos[Type.Usage]!!.unit
            val track = packet.infos[Type.Usage]!!.reserved
            val isWarn = (packet.infos[Type.Usage]!!.value == 0)
            val para: SystemInfoObject<Int> = IntType(usage, maxUsage, unit, track, showMaxValue = false, isPowerSaving = isWarn)
            list[Type.Usage] = para
        }

        packet.infos[Type.FanSpeed]?.let {
            // Fan speed is stored as a Float here but as an Int in the XML path. It is also stored
            // on UMA models, which the XML path skips.
            val speed = packet.infos[Type.FanSpeed]!!.value as Float
            val maxSpeed = packet.infos[Type.FanSpeed]!!.maxValue as Float
            val unit = packet.infos[Type.FanSpeed]!!.unit
            val track = packet.infos[Type.FanSpeed]!!.reserved
            val para: SystemInfoObject<Float> = FloatType(speed, maxSpeed, unit, track, showMaxValue = false)
            list[Type.FanSpeed] = para
        }

        packet.infos[Type.TGP]?.let {
            // TGP likewise changes from IntType in the XML path to FloatType here.
            val tpg = packet.infos[Type.TGP]!!.value as Float
            val maxTPG = packet.infos[Type.TGP]!!.maxValue as Float
            val unit = packet.infos[Type.TGP]!!.unit
            val track = packet.infos[Type.TGP]!!.reserved
            val para: SystemInfoObject<Float> = FloatType(tpg, maxTPG, unit, track, showMaxValue = false)
            list[Type.TGP] = para
        }
    }

    /**
     * Joins one "{Type, value / max}" group per entry in map order. For example, a single usage
     * entry gives "GpuInfo = {Usage, 35 / 100}", and an empty map gives "GpuInfo = ".
     */
    override fun toString(): String {
        var output = ""
        list.forEach {
            val type = it.key
            val value = it.value.value
            val maxValue = it.value.maxValue
            output += "{$type, $value / $maxValue}"
        }
        return "GpuInfo = $output"
    }
}
