/*
 * Holds the latest CPU readings as a map from metric Type to SystemInfoObject, filled by two
 * update overloads: one parses XML text, the other copies entries from a ROGCommPacket.CPUInfo.
 * Each update only overwrites the kinds it finds, so readings from earlier calls stay until
 * replaced. Both overloads return this so calls can be chained, and getList and toString read the
 * same shared map.
 */
package com.teltario.rog.librogaccore.connection.data.ac

import android.util.Xml
import androidx.annotation.StringRes
import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.connection.cmds.type.ROGCommPacket
import com.teltario.rog.librogaccore.ui.remote.data.SystemInfoObject
import com.teltario.rog.librogaccore.util.Converter
import com.teltario.rog.libroglogger.RLog
import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class CpuInfo {
    /**
     * Each constant pairs a `val` code with string resources for a display title and a unit label.
     */
    enum class Type(val `val`: Int, @StringRes val titleRes: Int, @StringRes val unitRes: Int) {
        ProcessorFrequency( 0, R.string.frequency, R.string.mhz),
        Usage( 1, R.string.usage, R.string.percentage),
        MemoryFrequency( 2, R.string.memoryFrequency, R.string.mhz),
        Temperature( 3, R.string.temperature, R.string.temperature_sign),
        FanSpeed( 4, R.string.fan_speed, R.string.rpm),
        Voltage( 5, R.string.voltage, R.string.mv)
    }

    /**
     * Keyed by Type, so each metric has at most one entry; a new reading replaces the old one
     * instead of adding a second.
     */
    private val list = mutableMapOf<Type, SystemInfoObject<*>>()

    /**
     * Returns the live map as a read-only view, so later update calls show through to any caller
     * holding it.
     */
    fun getList() : Map<Type, SystemInfoObject<*>> = list

    /**
     * Walks every parser event until END_DOCUMENT and reads only start tags; attributes are read
     * without a namespace. Elements whose names start with none of the six prefixes are ignored.
     */
    fun update(inputValue : String) : CpuInfo {
        val xmlPullParser = Xml.newPullParser()
        xmlPullParser.setInput(StringReader(inputValue))
        try {
            while (xmlPullParser.eventType != XmlPullParser.END_DOCUMENT) {
                when (xmlPullParser.eventType) {
                    XmlPullParser.START_TAG -> {
                        // Matches by name prefix, so tags such as ProcessorFrequency0 and
                        // ProcessorFrequency1 both land here; with both present, the later one in
                        // the document wins.
                        if (xmlPullParser.name.startsWith("ProcessorFrequency")) {
                            val value = Converter.toInt(xmlPullParser.getAttributeValue(null, "Value"))
                            val maxValue = Converter.toInt(xmlPullParser.getAttributeValue(null, "ValueMax"))
                            val unit = xmlPullParser.getAttributeValue(null, "Unit")
                            list[Type.ProcessorFrequency] =
                                SystemInfoObject.IntType(value, maxValue, unit)
                        }

                        if (xmlPullParser.name.startsWith("MemoryFrequency")) {
                            val value = Converter.toInt(xmlPullParser.getAttributeValue(null, "Value"))
                            val maxValue = Converter.toInt(xmlPullParser.getAttributeValue(null, "ValueMax"))
                            val unit = xmlPullParser.getAttributeValue(null, "Unit")
                            list[Type.MemoryFrequency] =
                                SystemInfoObject.IntType(value, maxValue, unit)
                        }

                        // For Temperature, Voltage, Usage and FanSpeed, any Unit attribute is
                        // ignored and the unit is stored as null.
                        if (xmlPullParser.name.startsWith("Temperature")) {
                            val value = Converter.toInt(xmlPullParser.getAttributeValue(null, "Value"))
                            val maxValue = Converter.toInt(xmlPullParser.getAttributeValue(null, "ValueMax"))
                            list[Type.Temperature] =
                                SystemInfoObject.IntType(value, maxValue, null)
                        }

                        if (xmlPullParser.name.startsWith("Voltage")) {
                            val value = Converter.toFloat(xmlPullParser.getAttributeValue(null, "Value"))
                            val maxValue = Converter.toFloat(xmlPullParser.getAttributeValue(null, "ValueMax"))
                            list[Type.Voltage] =
                                SystemInfoObject.FloatType(value, maxValue, null)
                        }

                        if (xmlPullParser.name.startsWith("Usage")) {
                            val value = Converter.toFloat(xmlPullParser.getAttributeValue(null, "Value"))
                            val maxValue = Converter.toFloat(xmlPullParser.getAttributeValue(null, "ValueMax"))
                            list[Type.Usage] =
                                SystemInfoObject.FloatType(value, maxValue, null)
                        }

                        if (xmlPullParser.name.startsWith("FanSpeed")) {
                            val value = Converter.toInt(xmlPullParser.getAttributeValue(null, "Value"))
                            val maxValue = Converter.toInt(xmlPullParser.getAttributeValue(null, "ValueMax"))
                            list[Type.FanSpeed] =
                                SystemInfoObject.IntType(value, maxValue, null)
                        }
                    }
                }

                // Advancing after each event is what moves the loop forward; without it, the same
                // event would be read again forever.
                xmlPullParser.next()
            }
        } catch (e: IOException) {
            RLog.e(e.toString())
        } catch (e: XmlPullParserException) {
            RLog.e(e.toString())
        }

        return this
    }

    /**
     * Copies only the Types present in packet.infos and leaves the others as they were. Each cast
     * throws ClassCastException if the packet's value is not of the expected type.
     */
    fun update(packet: ROGCommPacket.CPUInfo): CpuInfo {
        // Inside apply, value, maxValue, unit and reserved come from the packet entry; list still
        // refers to this object's map.
        packet.infos[Type.ProcessorFrequency]?.apply {
            list[Type.ProcessorFrequency] = SystemInfoObject.IntType(value as Int, maxValue as Int, unit, reserved)
        }

        packet.infos[Type.MemoryFrequency]?.apply {
            list[Type.MemoryFrequency] = SystemInfoObject.IntType(value as Int, maxValue as Int, unit, reserved)
        }

        packet.infos[Type.Temperature]?.apply {
            list[Type.Temperature] = SystemInfoObject.FloatType(value as Float, maxValue as Float, unit, reserved)
        }

        packet.infos[Type.Voltage]?.apply {
            list[Type.Voltage] = SystemInfoObject.FloatType(value as Float, maxValue as Float, unit, reserved)
        }

        packet.infos[Type.Usage]?.apply {
            list[Type.Usage] = SystemInfoObject.IntType(value as Int, maxValue as Int, unit, reserved)
        }

        packet.infos[Type.FanSpeed]?.apply {
            list[Type.FanSpeed] = SystemInfoObject.FloatType(value as Float, maxValue as Float, unit, reserved)
        }

        return this
    }

    /**
     * Example: a Temperature entry with value 45 and max 100 gives "CpuInfo = {Temperature, 45 /
     * 100}", and an empty map gives "CpuInfo = ".
     */
    override fun toString(): String {
        var res = ""
        for (o in list) {
            res += "{${o.key}, ${o.value.value} / ${o.value.maxValue}}"
        }

        return "CpuInfo = $res"
    }
}
